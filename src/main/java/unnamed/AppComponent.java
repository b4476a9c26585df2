package unnamed;

import android.content.Context;

import javax.inject.Provider;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application's component: one database, one profile manager, one update manager and the
 * web view's component graph.
 */
public final class AppComponent {

    public final AppGlobalsImpl globals;
    public final ComponentGraph graph;
    public final Provider<Database> databaseProvider;
    public final Provider<DataStore> dataStoreProvider;
    public final Provider<ProfileManager> profileManagerProvider;
    public final Provider<UpdateInstaller> updateInstallerProvider;
    private DatabaseImpl database;
    private DaoProfileManager profileManager;
    private UpdateManager updateManager;

    public AppComponent(Context context) {
        globals = new AppGlobalsImpl(context);
        graph = new ComponentGraph(context);
        databaseProvider = () -> database(context);
        dataStoreProvider = () -> database(context);
        profileManagerProvider = () -> profileManager(context);
        updateInstallerProvider = () -> updateManager(context);
    }

    private synchronized DatabaseImpl database(Context context) {
        if (database == null) {
            database = new DatabaseImpl(context.getApplicationContext(), "stbemu.db");
        }
        return database;
    }

    private synchronized DaoProfileManager profileManager(Context context) {
        if (profileManager == null) {
            profileManager = new DaoProfileManager(database(context));
        }
        return profileManager;
    }

    private synchronized UpdateManager updateManager(Context context) {
        if (updateManager == null) {
            UpdateApi api = new Retrofit.Builder()
                    .baseUrl(globals.settings.getUpdateApiUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(UpdateApi.class);
            updateManager = new UpdateManager(api, database(context), globals.settings, globals);
        }
        return updateManager;
    }
}
