package unnamed;

import android.content.Context;

/**
 * Runs the subscription that forwards remote events to the web view.
 */
public class RemoteServicePresenter implements RemoteServiceController {

    public final AppGlobals app;
    public WebViewHost webBridge;

    public RemoteServicePresenter(AppGlobals app, WebViewHost webBridge) {
        this.app = app;
        this.webBridge = webBridge;
    }

    /**
     * Subscription to remote events
     */
    public Yn<kCa> subscription = (Yn<kCa>) Yn.a;

    @Override
    public void start(Context context) {

        AppSettings settings = ((AppGlobalsImpl) app).settings;
        // always sync settings with the remote service
        MyMagicRemoteService.sync(context, settings);

        if (settings.isRemoteEnabled()) {
            subscription = Yn.a(new RemoteEventModel(((AppGlobalsImpl) app).settings)).b(model -> {
                return model.observe(context)
                        .b(OEa.c())
                        .b(event -> {
                            return ((WebViewHostImpl)webBridge).getWebView().b(way -> {
                                way.sendEvent(event);
                            });
                        }, Epa.a, tpa.a);
            });
        }
    }

    @Override
    public void stop() {
        MyMagicRemoteService.cancel(this);
        subscription.b(kCa::ca);
    }

    @Override
    public void restart(Context context) {
        MyMagicRemoteService.restart(this, context);
    }
}
