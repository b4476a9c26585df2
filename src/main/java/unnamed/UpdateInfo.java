/*
 * Data holder whose public fields are also exposed through getters. size is a boxed Long, so it
 * can be null, while versionId is an int that defaults to 0.
 */
package unnamed;

import java.util.List;

/**
 * One update as the update server lists it.
 */
public final class UpdateInfo {

    public int versionId;
    public String versionName;
    public String flavor;
    public List<String> platforms;
    public Long size;
    public String hash;
    public List<UpdateNews> news;

    public int getVersionId() {
        return versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFlavor() {
        return flavor;
    }

    public List<String> getPlatforms() {
        return platforms;
    }

    public Long getSize() {
        return size;
    }

    public String getHash() {
        return hash;
    }

    public List<UpdateNews> getNews() {
        return news;
    }
}
