/*
 * Maps Picture entities to rows of table t_picture for greenDAO. createTable and dropTable manage
 * the schema, bindValues writes an entity into an insert or update statement, the readEntity
 * methods and readKey turn cursor rows back into objects, and updateKeyAfterInsert stores the
 * generated row id. The Properties ordinals 0 to 11, the cursor columns offset+0 to offset+11 and
 * the statement bind indexes 1 to 12 all name the same columns in CREATE TABLE order. Adding or
 * moving a column therefore means editing all of these together.
 */
package com.ixtafen.numbers.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtafen.numbers.database.model.Picture;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PictureDao extends AbstractDao<Picture, Long> {

    /**
     * Must match the quoted table name written into createTable and dropTable.
     */
    public static final String TABLENAME = "t_picture";

    /**
     * Properties of entity Picture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. Id
         * is the only primary key, and it is a Long so that null can mean "not yet inserted".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, int.class, "number", false, "NUMBER");
        public final static Property State = new Property(2, int.class, "state", false, "STATE");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Thumbnail = new Property(5, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Preview = new Property(6, String.class, "preview", false, "PREVIEW");
        /**
         * From here on the column names are lowercase snake_case while the earlier ones are
         * uppercase, so queries should take column names from these constants rather than from the
         * field names.
         */
        public final static Property RecentId = new Property(7, Long.class, "recentId", false, "recent_id");
        public final static Property RecentPreview = new Property(8, String.class, "recentPreview", false, "recent_preview");
        public final static Property RecentThn = new Property(9, String.class, "recentThn", false, "recent_thn");
        public final static Property VisibleDate = new Property(10, int.class, "visibleDate", false, "visible_date");
        public final static Property CollectionTime = new Property(11, long.class, "collectionTime", false, "collection_time");
    }


    public PictureDao(DaoConfig config) {
        super(config);
    }

    public PictureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns match the primitive fields. The nullable columns match object
        // fields, which bindValues leaves unbound when they are null.
        db.execSQL("CREATE TABLE " + constraint + "\"t_picture\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NUMBER\" INTEGER NOT NULL ," + // 1: number
                "\"STATE\" INTEGER NOT NULL ," + // 2: state
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"PATH\" TEXT," + // 4: path
                "\"THUMBNAIL\" TEXT," + // 5: thumbnail
                "\"PREVIEW\" TEXT," + // 6: preview
                "\"recent_id\" INTEGER," + // 7: recentId
                "\"recent_preview\" TEXT," + // 8: recentPreview
                "\"recent_thn\" TEXT," + // 9: recentThn
                "\"visible_date\" INTEGER NOT NULL ," + // 10: visibleDate
                "\"collection_time\" INTEGER NOT NULL );"); // 11: collectionTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_picture\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Picture entity) {
        // Statements are reused from one entity to the next, and null fields are skipped rather
        // than bound. Without this clear, a null field would keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so it is stored as NULL and SQLite's AUTOINCREMENT assigns
        // a new rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int fields widen to long for bindLong; their columns are NOT NULL, so they are
        // always bound.
        stmt.bindLong(2, entity.getNumber());
        stmt.bindLong(3, entity.getState());
        stmt.bindLong(4, entity.getType());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }

        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(6, thumbnail);
        }

        String preview = entity.getPreview();
        if (preview != null) {
            stmt.bindString(7, preview);
        }

        Long recentId = entity.getRecentId();
        if (recentId != null) {
            stmt.bindLong(8, recentId);
        }

        String recentPreview = entity.getRecentPreview();
        if (recentPreview != null) {
            stmt.bindString(9, recentPreview);
        }

        String recentThn = entity.getRecentThn();
        if (recentThn != null) {
            stmt.bindString(10, recentThn);
        }
        // visibleDate and collectionTime are primitives and always bound, which the NOT NULL
        // columns require.
        stmt.bindLong(11, entity.getVisibleDate());
        stmt.bindLong(12, entity.getCollectionTime());
    }

    /**
     * Same bindings for Android's SQLiteStatement type; both overloads must change together, or
     * inserts will differ by statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Picture entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNumber());
        stmt.bindLong(3, entity.getState());
        stmt.bindLong(4, entity.getType());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }

        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(6, thumbnail);
        }

        String preview = entity.getPreview();
        if (preview != null) {
            stmt.bindString(7, preview);
        }

        Long recentId = entity.getRecentId();
        if (recentId != null) {
            stmt.bindLong(8, recentId);
        }

        String recentPreview = entity.getRecentPreview();
        if (recentPreview != null) {
            stmt.bindString(9, recentPreview);
        }

        String recentThn = entity.getRecentThn();
        if (recentThn != null) {
            stmt.bindString(10, recentThn);
        }
        stmt.bindLong(11, entity.getVisibleDate());
        stmt.bindLong(12, entity.getCollectionTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the entity's first column in the cursor, so the same code can read rows where
        // other columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Picture readEntity(Cursor cursor, int offset) {
        // For example, with offset 0, the row (5, 12, 1, 0, "p", NULL, ...) gives id 5, number 12,
        // state 1, type 0, path "p" and thumbnail null. Primitive columns are read without a null
        // check because the table declares them NOT NULL.
        Picture entity = new Picture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // number
            cursor.getInt(offset + 2), // state
            cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumbnail
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // preview
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // recentId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // recentPreview
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // recentThn
            cursor.getInt(offset + 10), // visibleDate
            cursor.getLong(offset + 11) // collectionTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Picture entity, int offset) {
        // Refreshes an existing instance in place, using the same column order as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumber(cursor.getInt(offset + 1));
        entity.setState(cursor.getInt(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThumbnail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPreview(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRecentId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setRecentPreview(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRecentThn(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVisibleDate(cursor.getInt(offset + 10));
        entity.setCollectionTime(cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Picture entity, long rowId) {
        // The rowId from the insert becomes the entity's id, so hasKey is true afterwards and
        // later updates find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Picture entity) {
        // A null entity gives a null key instead of throwing; hasKey calls getId directly and
        // needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Picture entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update calls on Picture entities.
        return true;
    }
    
}
