/*
 * Pairs one built OkHttpClient with a callback that takes a URI to load as a page. The Builder
 * gathers the OkHttp builder and the callback, and the HttpClient constructor builds the client
 * once, so interceptors added to the Builder afterwards never reach that client.
 */
package unnamed;

import com.annimon.stream.function.Consumer;

import java.net.URI;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The web view's HTTP client (OkHttp), used by the XMLHttpRequest bridge and for POST replays.
 */
public final class HttpClient {

    public final OkHttpClient client;
    public final Consumer<URI> pageLoader;

    public HttpClient(Builder builder) {
        client = builder.okHttp.build();
        pageLoader = builder.pageLoader;
    }

    public static final class Builder {

        public final OkHttpClient.Builder okHttp;
        public final Consumer<URI> pageLoader;

        public Builder(OkHttpClient.Builder okHttp, Consumer<URI> pageLoader) {
            this.okHttp = okHttp;
            this.pageLoader = pageLoader;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            // Interceptors run in the order they are added.
            okHttp.addInterceptor(interceptor);
            return this;
        }
    }
}
