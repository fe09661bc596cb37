/*
 * Holds the settings for one notification post. NotificationHelper.showNewNotification fills it
 * field by field and NotificationHelper.send reads it. Fields left unset keep the defaults below,
 * such as no vibration, no lights and no large icon.
 */
package earth.rasull.forestgrass.util.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

public class NotifyData {
    public Context context;
    public PendingIntent pendingIntent;

    public int notificationId = 0;
    public String title = "";
    public String message = "";
    public boolean autoCancel = true;
    public boolean enableVibration = false;
    public long[] vibrationPattern = null;
    public boolean enableLights = false;
    public int lightColor = Color.WHITE;
    public int smallIcon = 0;
    public int bigIcon = 0;
    public boolean showWhen = false;
    public String alarmSound = "";
    public RemoteViews remoteExpandedViews = null;
    public RemoteViews remoteExpandedSimple = null;
    public RemoteViews remoteCollapsedViews = null;
    public boolean showBadge =false;
}
