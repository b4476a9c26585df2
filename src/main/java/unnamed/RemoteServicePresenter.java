/*
 * start always pushes the current settings to the remote service. Only when remote control is
 * enabled does it subscribe to remote events on the io scheduler, handing each one to the web view
 * if one exists. The subscription is kept so that stop can dispose it after cancelling the
 * service; restart is delegated to the service.
 */
package unnamed;

import android.content.Context;

import com.annimon.stream.Optional;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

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
    public Optional<Disposable> subscription = Optional.empty();

    @Override
    public void start(Context context) {

        // Requires app to be an AppGlobalsImpl and webBridge a WebViewHostImpl; any other
        // implementation fails these casts.
        AppSettings settings = ((AppGlobalsImpl) app).settings;
        // always sync settings with the remote service
        MyMagicRemoteService.sync(context, settings);

        if (settings.isRemoteEnabled()) {
            subscription = Optional.of(new RemoteEventModel(settings)).map(model -> {
                return model.observe(context)
                        .subscribeOn(Schedulers.io())
                        .subscribe(event -> {
                            ((WebViewHostImpl)webBridge).getWebView().ifPresent(webView -> {
                                // Events that arrive while no web view exists are dropped, errors
                                // are only logged and completion is ignored.
                                webView.sendEvent(event);
                            });
                        }, AppLog.logger::exception, () -> { });
            });
        }
    }

    @Override
    public void stop() {
        MyMagicRemoteService.cancel(this);
        subscription.ifPresent(Disposable::dispose);
    }

    @Override
    public void restart(Context context) {
        MyMagicRemoteService.restart(this, context);
    }
}
