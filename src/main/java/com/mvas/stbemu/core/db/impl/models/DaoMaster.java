package com.mvas.stbemu.core.db.impl.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        DBRcKeyDao.createTable(db, ifNotExists);
        DBRemoteControlDao.createTable(db, ifNotExists);
        DBProfileDao.createTable(db, ifNotExists);
        DBUpdateDao.createTable(db, ifNotExists);
        DBUpdateNewsDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        DBRcKeyDao.dropTable(db, ifExists);
        DBRemoteControlDao.dropTable(db, ifExists);
        DBProfileDao.dropTable(db, ifExists);
        DBUpdateDao.dropTable(db, ifExists);
        DBUpdateNewsDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DBRcKeyDao.class);
        registerDaoClass(DBRemoteControlDao.class);
        registerDaoClass(DBProfileDao.class);
        registerDaoClass(DBUpdateDao.class);
        registerDaoClass(DBUpdateNewsDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
