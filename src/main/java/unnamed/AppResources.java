/*
 * Reads the app name from string resources and a portal's source; getSource casts, so it needs a
 * PortalImpl.
 */
package unnamed;

import android.content.Context;

import mymagic.stb.tv.R;

public final class AppResources {

  public String getApplicationName(Context context) {
    return context.getString(R.string.application_name);
  }

  public PortalSource getSource(Portal portal) {
    return ((PortalImpl) portal).source;
  }

}
