package unnamed;

public interface AppGlobals {
}
