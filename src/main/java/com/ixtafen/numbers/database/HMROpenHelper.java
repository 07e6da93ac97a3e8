package com.ixtafen.numbers.database;

import android.content.Context;

import com.ixtafen.numbers.App;
import com.ixtafen.numbers.database.dao.DaoMaster;
import com.ixtafen.numbers.util.InitDBUtil;

import org.greenrobot.greendao.database.Database;

/**
 * The app's database helper: on first creation it makes the tables and fills the picture table
 * from assets/local.json.
 */
public class HMROpenHelper extends DaoMaster.OpenHelper {

    private final Context context;

    public HMROpenHelper(Context context, String name) {
        super(context, name);
        this.context = context;
    }

    @Override
    public void onCreate(Database db) {
        // The tables must exist before InitDBUtil fills them, so this comes first.
        super.onCreate(db);
        // The services read App.instance.mDaoSession; App sets its own session only after the
        // database is open, so a session over this database is set for the first fill.
        App.instance.mDaoSession = new DaoMaster(db).newSession();
        // SQLite calls onCreate only when the database file is new, so an existing database is
        // never refilled here.
        InitDBUtil.INSTANCE.insertData(context);
    }
}
