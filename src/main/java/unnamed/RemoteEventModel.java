package unnamed;

import android.content.Context;

import io.reactivex.Observable;

public final class RemoteEventModel {

    public final RemoteSettings settings;

    public RemoteEventModel(RemoteSettings settings) {
        this.settings = settings;
    }

    public Observable<String> observe(Context context) {
        return Observable.never();
    }
}
