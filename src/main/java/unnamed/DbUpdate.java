/*
 * Maps one stored app update row for greenDAO: version id and name, flavor, platforms, size, hash,
 * and the downloaded and ignored flags, exposed through AppUpdate. The update's news rows are not
 * kept in the entity. getNews loads them on first use through the DaoSession set by
 * __setDaoSession, then keeps that list. Without a session the fields can still be read and
 * written, but the first getNews call throws.
 */
package unnamed;

import com.mvas.stbemu.core.db.impl.models.DaoSession;

import org.greenrobot.greendao.DaoException;

import java.util.List;

public class DbUpdate implements AppUpdate {

    private Long id;
    private Integer versionId;
    private String versionName;
    private String flavor;
    private String platforms;
    private Long size;
    private String hash;
    private boolean downloaded;
    private boolean isIgnored;

    private List<DbUpdateNews> news;
    /**
     * Transient, so Java serialization drops it; a deserialized copy stays detached until
     * __setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getVersionId() {
        return versionId;
    }

    public void setVersionId(Integer versionId) {
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getPlatforms() {
        return platforms;
    }

    public void setPlatforms(String platforms) {
        this.platforms = platforms;
    }

    @Override
    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * The update server names an update's download by its version id.
     */
    public Long getDownloadId() {
        // Widens to long, so 305 gives 305L; a missing versionId gives null rather than failing on
        // unboxing.
        return versionId == null ? null : versionId.longValue();
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public boolean getIsIgnored() {
        return isIgnored;
    }

    @Override
    public void setIsIgnored(boolean isIgnored) {
        this.isIgnored = isIgnored;
    }

    @Override
    public String getName() {
        return versionName;
    }

    @Override
    public List<DbUpdateNews> getNews() {
        // Loads once. With no list and no session it throws DaoException. Otherwise the news rows
        // for this id are queried outside the lock, and the synchronized recheck keeps whichever
        // list was stored first if two threads race. The cached list is returned from then on, so
        // rows stored later don't appear.
        if (news == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<DbUpdateNews> newsNew = daoSession.getDBUpdateNewsDao()._queryDbUpdate_News(id);
            synchronized (this) {
                if (news == null) {
                    news = newsNew;
                }
            }
        }
        return news;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
