package unnamed;

import android.content.Context;

import javax.inject.Provider;

/**
 * The web view's components: firmware, settings, configuration, engine, storage and network.
 */
public final class ComponentGraph implements ComponentHolder {

    public final Provider<FirmwareObject> firmwareProvider;
    public final Provider<SettingsProvider> settingsProvider;
    public final ConfigProvider config;
    private final EngineImpl engine = new EngineImpl();
    private final StorageProvider storage;
    private final NetworkProvider network;

    public ComponentGraph(Context context) {
        Context app = context.getApplicationContext();
        firmwareProvider = () -> new FirmwareObject(app);
        settingsProvider = () -> new SettingsProvider(app);
        config = new ConfigProvider(app);
        storage = new StorageProvider(app);
        network = new NetworkProvider(app);
    }

    public EngineHolder engine() {
        return engine;
    }

    public StorageProvider storage() {
        return storage;
    }

    public NetworkProvider network() {
        return network;
    }
}
