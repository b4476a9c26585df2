/*
 * Retrofit API with two GET calls. One asks for updates with the version code, package, language
 * and flavor as query parameters; the other asks for download info with the id in the path.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The update server's API; its base URL is the update_api_url setting.
 */
public interface UpdateApi {

    @GET("updates")
    Call<UpdateList> getUpdates(@Query("version") int versionCode, @Query("package") String packageName,
                                @Query("language") String language, @Query("flavor") String flavor);

    @GET("download/{id}")
    Call<DownloadInfo> getDownloadInfo(@Path("id") long downloadId);
}
