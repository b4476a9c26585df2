/*
 * A named portal and its PortalSource, both fixed at construction.
 */
package unnamed;

public final class PortalImpl implements Portal {

    public final String name;
    public final PortalSource source;

    public PortalImpl(String name, PortalSource source) {
        this.name = name;
        this.source = source;
    }
}
