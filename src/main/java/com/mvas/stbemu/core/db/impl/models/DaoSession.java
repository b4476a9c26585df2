package com.mvas.stbemu.core.db.impl.models;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

import unnamed.DbUpdate;
import unnamed.DbUpdateNews;
import unnamed.ProfileEntity;
import unnamed.RcKey;
import unnamed.RemoteControl;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBRcKeyDaoConfig;
    private final DaoConfig dBRemoteControlDaoConfig;
    private final DaoConfig dBProfileDaoConfig;
    private final DaoConfig dBUpdateDaoConfig;
    private final DaoConfig dBUpdateNewsDaoConfig;

    private final DBRcKeyDao dBRcKeyDao;
    private final DBRemoteControlDao dBRemoteControlDao;
    private final DBProfileDao dBProfileDao;
    private final DBUpdateDao dBUpdateDao;
    private final DBUpdateNewsDao dBUpdateNewsDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        dBRcKeyDaoConfig = daoConfigMap.get(DBRcKeyDao.class).clone();
        dBRcKeyDaoConfig.initIdentityScope(type);
        dBRemoteControlDaoConfig = daoConfigMap.get(DBRemoteControlDao.class).clone();
        dBRemoteControlDaoConfig.initIdentityScope(type);
        dBProfileDaoConfig = daoConfigMap.get(DBProfileDao.class).clone();
        dBProfileDaoConfig.initIdentityScope(type);
        dBUpdateDaoConfig = daoConfigMap.get(DBUpdateDao.class).clone();
        dBUpdateDaoConfig.initIdentityScope(type);
        dBUpdateNewsDaoConfig = daoConfigMap.get(DBUpdateNewsDao.class).clone();
        dBUpdateNewsDaoConfig.initIdentityScope(type);

        dBRcKeyDao = new DBRcKeyDao(dBRcKeyDaoConfig, this);
        dBRemoteControlDao = new DBRemoteControlDao(dBRemoteControlDaoConfig, this);
        dBProfileDao = new DBProfileDao(dBProfileDaoConfig, this);
        dBUpdateDao = new DBUpdateDao(dBUpdateDaoConfig, this);
        dBUpdateNewsDao = new DBUpdateNewsDao(dBUpdateNewsDaoConfig, this);

        registerDao(RcKey.class, dBRcKeyDao);
        registerDao(RemoteControl.class, dBRemoteControlDao);
        registerDao(ProfileEntity.class, dBProfileDao);
        registerDao(DbUpdate.class, dBUpdateDao);
        registerDao(DbUpdateNews.class, dBUpdateNewsDao);
    }

    public DBRcKeyDao getDBRcKeyDao() {
        return dBRcKeyDao;
    }

    public DBRemoteControlDao getDBRemoteControlDao() {
        return dBRemoteControlDao;
    }

    public DBProfileDao getDBProfileDao() {
        return dBProfileDao;
    }

    public DBUpdateDao getDBUpdateDao() {
        return dBUpdateDao;
    }

    public DBUpdateNewsDao getDBUpdateNewsDao() {
        return dBUpdateNewsDao;
    }
}
