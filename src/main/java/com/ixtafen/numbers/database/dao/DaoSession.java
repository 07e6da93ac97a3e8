/*
 * Opens one greenDAO session over a database, holding one PictureDao and one WorkDao. The
 * constructor clones each DAO's config from the shared map and gives the copy this session's
 * identity scope type, so the cached entities stay per session. It then registers each DAO under
 * its entity class so that generic session calls can find it.
 */
package com.ixtafen.numbers.database.dao;

import com.ixtafen.numbers.database.model.Picture;
import com.ixtafen.numbers.database.model.Work;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pictureDaoConfig;
    private final DaoConfig workDaoConfig;

    private final PictureDao pictureDao;
    private final WorkDao workDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // daoConfigMap must hold entries for both PictureDao and WorkDao; a missing entry returns
        // null, and the clone then throws a NullPointerException.
        pictureDaoConfig = daoConfigMap.get(PictureDao.class).clone();
        pictureDaoConfig.initIdentityScope(type);

        workDaoConfig = daoConfigMap.get(WorkDao.class).clone();
        workDaoConfig.initIdentityScope(type);

        pictureDao = new PictureDao(pictureDaoConfig, this);
        workDao = new WorkDao(workDaoConfig, this);

        registerDao(Picture.class, pictureDao);
        registerDao(Work.class, workDao);
    }

    /**
     * Empties both identity caches, so later loads build new entity objects from the database
     * instead of returning cached instances.
     */
    public void clear() {
        pictureDaoConfig.clearIdentityScope();
        workDaoConfig.clearIdentityScope();
    }

    public PictureDao getPictureDao() {
        return pictureDao;
    }

    public WorkDao getWorkDao() {
        return workDao;
    }

}
