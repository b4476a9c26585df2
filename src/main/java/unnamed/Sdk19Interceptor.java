/*
 * OkHttp interceptor that sets the User-Agent header on every request. It takes the firmware's
 * user agent from the component graph and fills in its emulator placeholder according to the
 * config.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * On Android 4.4 the page's requests made through the client carry the firmware's user agent.
 */
public final class Sdk19Interceptor implements Interceptor {

    public final ComponentGraph graph;
    public final ConfigProvider config;

    public Sdk19Interceptor(ComponentGraph graph, ConfigProvider config) {
        this.graph = graph;
        this.config = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The provider is asked on every request. When emulator mode is off, the placeholder is
        // simply removed.
        String agent = graph.firmwareProvider.get().getUserAgent()
                .replace("%EMU_DETECTION%", config.isEmulatorMode() ? "; Emulator/1.2.1.0" : "");
        // header replaces any User-Agent already on the request rather than adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", agent).build());
    }
}
