/*
 * Lifecycle contract of the remote control service: start and restart take a Context, stop takes
 * none.
 */
package unnamed;

import android.content.Context;

public interface RemoteServiceController {

    void start(Context context);

    void stop();

    void restart(Context context);
}
