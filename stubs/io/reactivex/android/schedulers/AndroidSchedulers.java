// Stand-in for rxandroid's AndroidSchedulers (rxandroid is published only as an Android archive):
// the scheduler that runs work on the Android main thread.
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {

    private static final Scheduler MAIN_THREAD =
            Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
