/*
 * Mutable holder whose public fields a caller fills before calling build, which turns them into a
 * big-text recommendation notification. context must be set, since build reads resources from it.
 * Title, text, small icon, priority and content intent go straight to the platform builder.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import mymagic.stb.tv.R;

public final class NotificationBuilder {

  public static final String CHANNEL = "recommendations";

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
    // The large icon is always decoded from the bundled logo, replacing any value already in the
    // field.
    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_256);

    extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, backgroundImageUri);

    Notification.Builder builder = new Notification.Builder(context);
    // Channels exist only from Android O, so older versions skip the channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder.setChannelId(CHANNEL);
    }
    builder.setGroup("iptv-portals");
    builder.setOngoing(ongoing);
    builder.setContentTitle(title);
    builder.setContentText(text);
    builder.setPriority(priority);
    builder.setLocalOnly(true);
    builder.setOngoing(true);
    builder.setColor(context.getResources().getColor(R.color.banner_background));
    builder.setCategory(Notification.CATEGORY_RECOMMENDATION);
    builder.setLargeIcon(largeIcon);
    builder.setSmallIcon(smallIcon);
    builder.setContentIntent(contentIntent);
    builder.setExtras(extras);

    // Wrapping the builder in BigTextStyle lets the text expand; build returns the styled
    // notification.
    return new Notification.BigTextStyle(builder).build();
  }

}
