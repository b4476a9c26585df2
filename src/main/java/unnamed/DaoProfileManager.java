package unnamed;

import com.mvas.stbemu.core.db.impl.models.DBProfileDao;

public class DaoProfileManager implements ProfileManager {

    public DataStore dataStore;

    public DaoProfileManager(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    private DBProfileDao dao() {
        return ((DatabaseImpl) dataStore).session().getDBProfileDao();
    }

    @Override
    public synchronized ProfileEntity getCurrentProfile() {
        DBProfileDao dao = dao();
        ProfileEntity profile = dao.queryBuilder()
                .orderDesc(DBProfileDao.Properties.IsCurrent)
                .orderAsc(DBProfileDao.Properties.Id)
                .limit(1)
                .unique();
        if (profile == null) {
            profile = new ProfileEntity();
            profile.setName("MyMagic");
            profile.setPortalUrl("http://portal.example/stalker_portal/c/");
            dao.insert(profile);
        }
        if (!profile.getIsCurrent()) {
            profile.select();
        }
        return profile;
    }

    @Override
    public ProfileEntity getProfile(Long id) {
        return dao().load(id);
    }

    @Override
    public void deleteProfile(Long id) {
        dao().deleteByKey(id);
    }
}
