/*
 * Immutable pair of a profile id and a portal URL; the constructor accepts null for either.
 */
package unnamed;

/**
 * Where a portal comes from: its profile and its address.
 */
public final class PortalSource {

    public final Long profileId;
    public final String url;

    public PortalSource(Long profileId, String url) {
        this.profileId = profileId;
        this.url = url;
    }
}
