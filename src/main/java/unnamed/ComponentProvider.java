package unnamed;

public interface ComponentProvider {

    EngineHolder engine();

    StorageProvider storage();

    NetworkProvider network();
}
