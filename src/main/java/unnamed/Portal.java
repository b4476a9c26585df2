package unnamed;

/**
 * A portal the app can open; PortalImpl is the one implementation.
 */
public interface Portal {
}
