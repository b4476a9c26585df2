/*
 * Immutable host and port of one proxy, read by ProxySettings.apply.
 */
package unnamed;

public final class ProxyServer {

    public final String host;
    public final int port;

    public ProxyServer(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
