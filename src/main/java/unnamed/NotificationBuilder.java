package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import mymagic.stb.tv.R;

/**
 * Fields must be set before build. A null context throws at the first line of build.
 */
public final class NotificationBuilder {

  public Context context;
  public Bitmap largeIcon;
  public String backgroundImageUri;
  public String title;
  public String text;
  public int smallIcon;
  public int priority = 0;
  public PendingIntent contentIntent;
  public boolean ongoing = false;
  public Bundle extras = new Bundle();

  public Notification build() {
    // Any largeIcon set beforehand is always replaced by the logo.
    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_256);

    // A null URI is stored as it is, under the background image key of the extras.
    extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, backgroundImageUri);

    Vd builder = new Vd(context);
    builder.u = "iptv-portals";
    builder.v = ongoing;
    builder.c(title);
    builder.b(text);
    builder.l = priority;
    builder.x = true;
    builder.setFlag(2, true);
    builder.C = context.getResources().getColor(R.color.banner_background);
    // Marks the notification as a recommendation.
    builder.A = Notification.CATEGORY_RECOMMENDATION;
    builder.setLargeIcon(largeIcon);
    builder.N.icon = smallIcon;
    builder.f = contentIntent;
    builder.B = extras;

    // build returns null instead of a notification when the styled builder is null.
    Vd styledBuilder = new Td(builder).a;
    return styledBuilder != null ? styledBuilder.a() : null;
  }

}
