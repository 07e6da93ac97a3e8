/*
 * Maps Work objects to rows of the SQLite table t_work and back, on top of greenDAO's AbstractDao.
 * Four places must keep the same column order: Properties, createTable, both bindValues methods
 * and both readEntity methods. Property ordinal n is column n in the table, cursor position
 * offset+n when reading, and statement index n+1 when binding. An insert leaves the id unbound
 * when it is null, and updateKeyAfterInsert then copies the new row id back into the entity.
 */
package com.ixtafen.numbers.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtafen.numbers.database.model.Work;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_work".
*/
public class WorkDao extends AbstractDao<Work, Long> {

    /**
     * Table name shared by createTable, dropTable and the queries AbstractDao builds, so renaming
     * it here alone would split the schema.
     */
    public static final String TABLENAME = "t_work";

    /**
     * Properties of entity Work.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal and must equal the column's position; only Id is
         * flagged as the primary key, and its column name is _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property State = new Property(1, int.class, "state", false, "STATE");
        public final static Property PicId = new Property(2, long.class, "picId", false, "pic_id");
        public final static Property UseTime = new Property(3, long.class, "useTime", false, "use_time");
        public final static Property LastUpdateTime = new Property(4, long.class, "lastUpdateTime", false, "last_update_time");
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "create_time");
        public final static Property Data = new Property(6, byte[].class, "data", false, "DATA");
        public final static Property Thumbnail = new Property(7, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Preview = new Property(8, String.class, "preview", false, "PREVIEW");
    }


    public WorkDao(DaoConfig config) {
        super(config);
    }
    
    public WorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_work\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STATE\" INTEGER NOT NULL ," + // 1: state
                "\"pic_id\" INTEGER NOT NULL ," + // 2: picId
                "\"use_time\" INTEGER NOT NULL ," + // 3: useTime
                "\"last_update_time\" INTEGER NOT NULL ," + // 4: lastUpdateTime
                "\"create_time\" INTEGER NOT NULL ," + // 5: createTime
                "\"DATA\" BLOB NOT NULL ," + // 6: data
                "\"THUMBNAIL\" TEXT NOT NULL ," + // 7: thumbnail
                "\"PREVIEW\" TEXT NOT NULL );"); // 8: preview
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error instead of
        // being ignored.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_work\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Work entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values, in
        // particular an old id when this entity's id is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 unbound (NULL), so the AUTOINCREMENT primary key makes SQLite
        // assign the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields can't be null and go straight into the NOT NULL integer columns at
        // indexes 2 to 6, i.e. ordinal + 1.
        stmt.bindLong(2, entity.getState());
        stmt.bindLong(3, entity.getPicId());
        stmt.bindLong(4, entity.getUseTime());
        stmt.bindLong(5, entity.getLastUpdateTime());
        stmt.bindLong(6, entity.getCreateTime());
        // DATA, THUMBNAIL and PREVIEW are declared NOT NULL, so the entity must carry non-null
        // data, thumbnail and preview for a row to be written.
        stmt.bindBlob(7, entity.getData());
        stmt.bindString(8, entity.getThumbnail());
        stmt.bindString(9, entity.getPreview());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Work entity) {
        // Same binding as the DatabaseStatement variant, for the plain Android SQLiteStatement;
        // both must be changed together when a column is added.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getState());
        stmt.bindLong(3, entity.getPicId());
        stmt.bindLong(4, entity.getUseTime());
        stmt.bindLong(5, entity.getLastUpdateTime());
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindBlob(7, entity.getData());
        stmt.bindString(8, entity.getThumbnail());
        stmt.bindString(9, entity.getPreview());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column 0 is read, so the key can be taken without building the whole entity; a NULL
        // id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Work readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity from the nine columns starting at offset; offset lets the row sit
        // after other columns in a joined cursor.
        Work entity = new Work( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // state
            cursor.getLong(offset + 2), // picId
            cursor.getLong(offset + 3), // useTime
            cursor.getLong(offset + 4), // lastUpdateTime
            cursor.getLong(offset + 5), // createTime
            cursor.getBlob(offset + 6), // data
            cursor.getString(offset + 7), // thumbnail
            cursor.getString(offset + 8) // preview
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Work entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setState(cursor.getInt(offset + 1));
        entity.setPicId(cursor.getLong(offset + 2));
        entity.setUseTime(cursor.getLong(offset + 3));
        entity.setLastUpdateTime(cursor.getLong(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setData(cursor.getBlob(offset + 6));
        entity.setThumbnail(cursor.getString(offset + 7));
        entity.setPreview(cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Work entity, long rowId) {
        // Writes the database row id into the entity so later updates and deletes can find the
        // row; for example, the first insert into an empty table gets id 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Work entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Work entity) {
        // Decides whether the entity already has a row: a null id means it has never been
        // inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls for this table.
        return true;
    }
    
}
