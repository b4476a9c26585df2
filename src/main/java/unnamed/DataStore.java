package unnamed;

public interface DataStore {
}
