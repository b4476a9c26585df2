/*
 * A static slot that is null until assigned; every reader shares the one value.
 */
package unnamed;

/**
 * Holds the application's component, built by App at start.
 */
public final class Injector {

    public static AppComponent component;
}
