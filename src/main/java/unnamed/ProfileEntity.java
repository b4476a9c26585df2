/*
 * Maps a stored profile row for greenDAO: name, portal URL and whether it is the current profile.
 * select makes this profile the only current one. It needs the DAO that __setDaoSession derives
 * from the session, and throws DaoException on a detached entity.
 */
package unnamed;

import com.mvas.stbemu.core.db.impl.models.DBProfileDao;
import com.mvas.stbemu.core.db.impl.models.DaoSession;

import org.greenrobot.greendao.DaoException;

public class ProfileEntity {

    private Long id;
    private String name;
    private String portalUrl;
    private boolean isCurrent;

    private transient DaoSession daoSession;
    private transient DBProfileDao myDao;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortalUrl() {
        return portalUrl;
    }

    public void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
    }

    public boolean getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public void select() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // In one transaction every row flagged current is cleared, then this row is flagged and
        // saved, so only this row ends up current, even when it was current already.
        daoSession.runInTx(() -> {
            for (ProfileEntity profile : myDao.queryBuilder().where(DBProfileDao.Properties.IsCurrent.eq(true)).list()) {
                profile.setIsCurrent(false);
                myDao.update(profile);
            }
            isCurrent = true;
            myDao.update(this);
        });
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears both fields, which detaches the entity.
        myDao = daoSession != null ? daoSession.getDBProfileDao() : null;
    }
}
