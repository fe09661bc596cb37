/*
 * Turns the next queued phrase into a status-bar notification with custom collapsed and expanded
 * views, and plays the user's chosen sound with it. showNewNotification takes a descriptor from
 * PhraseNotifyStack and fills a NotifyData with text, icon, tap intent and remote views built from
 * the user's widget settings, then hands it to send. send returns early when notifications are
 * disabled. On Android O and later it posts through a channel and plays the sound with a
 * MediaPlayer; otherwise it uses NotificationCompat and a Ringtone, and retries with a lighter
 * expanded view if building runs out of memory.
 */
package earth.rasull.forestgrass.util.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyStack;
import earth.rasull.forestgrass.affirmator.core.model.UserSettingsData;
import earth.rasull.forestgrass.affirmator.service.view.NotificationCompactView;
import earth.rasull.forestgrass.affirmator.service.view.ShowPhraseActivity;
import earth.rasull.forestgrass.util.PendingIntentHelper;
import earth.rasull.forestgrass.util.SoundUtil;
import earth.rasull.forestgrass.util.ValidateUtil;

import java.util.Calendar;

public class NotificationHelper {

  public static void showNewNotification(Context context, UserSettingsData settings) {
    PhraseNotifyDescriptor descriptor = PhraseNotifyStack.getNext(context);
    // An empty stack means there is nothing to show, so no notification is posted.
    if (descriptor == null) {
      return;
    }
    boolean showManyNotifications = settings.getShowManyNotifications();
    String notificationSound = settings.getNotificationSound();

    int id;
    // With many notifications the id is the current time in whole seconds, so 5000 ms gives id 5.
    // Each new second then yields a separate entry, while two posts in the same second replace
    // each other. Otherwise the fixed id 1 makes each notification replace the last.
    if (showManyNotifications) {
      Calendar cal = Calendar.getInstance();
      id = (int) (cal.getTimeInMillis() / 1000);
    } else {
      id = 1;
    }

    NotifyData notifyData = new NotifyData();
    notifyData.context = context;
    notifyData.notificationId = id;
    notifyData.title = descriptor.title;
    notifyData.message = descriptor.message;
    notifyData.smallIcon = R.drawable.notification_icon;
    notifyData.autoCancel = true;
    notifyData.enableVibration = false;
    notifyData.showWhen = true;
    notifyData.showBadge = true;
    notifyData.alarmSound = notificationSound;
    // Tapping opens ShowPhraseActivity in a new task that keeps no history entry and stays out of
    // recents.
    int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
    Intent phraseStatusBarIntent = new Intent(context, ShowPhraseActivity.class);
    phraseStatusBarIntent.addFlags(flags);
    phraseStatusBarIntent.setAction("earth.rasull.forestgrass.affirmator.service.AFFIRMATOR_PHRASE_RECEIVER");
    // The descriptor is written into the tap intent, so the tapped notification carries the same
    // phrase it displays.
    PhraseNotifyDescriptor.write(phraseStatusBarIntent, descriptor);

    notifyData.pendingIntent =
        PendingIntentHelper.createActivity(context, notifyData.notificationId, phraseStatusBarIntent);

    // This intent has no target; here it only carries the message, style and cover pack values
    // into the NotificationCompactView builders.
    Intent phraseIntent = new Intent();
    phraseIntent.putExtra("message", descriptor.message);
    phraseIntent.putExtra("fontSize", settings.getWidgetTextSize());
    phraseIntent.putExtra("backgroundType", settings.getWidgetBackgroundType());
    phraseIntent.putExtra("backgroundColor", settings.getWidgetBackgroundColor());
    phraseIntent.putExtra("fontColor", settings.getWidgetTextColor());
    phraseIntent.putExtra("coverPackId", descriptor.coverPackId);
    phraseIntent.putExtra("coverPackDir", descriptor.coverPackDir);
    phraseIntent.putExtra("coverPackImagesAmount", descriptor.coverPackImagesAmount);
    notifyData.remoteExpandedViews = NotificationCompactView.getExpandedView(context, phraseIntent);
    notifyData.remoteExpandedSimple = NotificationCompactView.getExpandedSimpleView(context, phraseIntent);
    notifyData.remoteCollapsedViews =  NotificationCompactView.getCollapsedView(context, phraseIntent);

    send(notifyData);
  }


  /**
   * Below Android N the system offers no such check, so notifications are treated as enabled.
   */
  private static boolean areNotificationsEnabled(NotificationManager mNotificationManager) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return mNotificationManager.areNotificationsEnabled();
    }
    return true;
  }

  /**
   * Posts the notification described by notifyData. context, title, message and pendingIntent must
   * be filled in, and notificationId decides which earlier notification this one replaces.
   */
  public static void send(NotifyData notifyData) {
    NotificationManager mNotificationManager =
        (NotificationManager) notifyData.context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (!areNotificationsEnabled(mNotificationManager)) {
      return;
    }
    // Stays null for a silent setting, which skips both sound paths below.
    Uri alarmSound = null;
    if (!SoundUtil.isSilent(notifyData.alarmSound)) {
      alarmSound = SoundUtil.getUri(notifyData.alarmSound);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      // The channel id is fixed, so each call re-creates the same channel. For an existing channel
      // the system only updates its name and description and keeps the other settings from the
      // first creation.
      NotificationChannel mChannel =
          new NotificationChannel("ERFAffirmatornotifyChannelPhrase2", notifyData.title, importance);
      mChannel.setDescription(notifyData.message);
      mChannel.setShowBadge(notifyData.showBadge);
      mChannel.enableLights(notifyData.enableLights);
      if (notifyData.enableLights) {
        mChannel.setLightColor(Color.RED);
      }
      mChannel.enableVibration(notifyData.enableVibration);
      if (notifyData.enableVibration) {
        mChannel.setVibrationPattern(notifyData.vibrationPattern);
      }
      // the sound is played separately below
      mChannel.setSound(null, null);

      mNotificationManager.createNotificationChannel(mChannel);

      Notification.Builder builder =
          new Notification.Builder(notifyData.context, "ERFAffirmatornotifyChannelPhrase2")
              .setContentTitle(notifyData.title).setContentText(notifyData.message)
              .setAutoCancel(notifyData.autoCancel).setContentIntent(notifyData.pendingIntent)
              .setShowWhen(notifyData.showWhen);

      // Custom views are optional; without them the title and text set above are shown.
      if (notifyData.remoteCollapsedViews != null) {
        builder = builder.setCustomContentView(notifyData.remoteCollapsedViews);
      }

      if (notifyData.remoteExpandedViews != null) {
          builder = builder.setCustomBigContentView(notifyData.remoteExpandedViews);
      }

      // The small icon is applied only when ValidateUtil.notEmpty accepts its resource id.
      if (ValidateUtil.notEmpty(notifyData.smallIcon)) {
        builder.setSmallIcon(notifyData.smallIcon);
      }

      Notification notification = builder.build();
      mNotificationManager.notify(notifyData.notificationId, notification);

      if (alarmSound != null) {
        // The player is prepared asynchronously, starts once it is prepared and releases itself on
        // completion; if setup fails it is released at once.
        MediaPlayer ringtonePlayer = new MediaPlayer();
        try {
          ringtonePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
              ringtonePlayer.start();
            }
          });
          ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
              mp.release();
            }
          });
          ringtonePlayer.setLooping(false);
          ringtonePlayer.setDataSource(notifyData.context, alarmSound);
          ringtonePlayer.prepareAsync();

        } catch (Exception e) {
          Log.e("ERFAffirmator", "ERROR attempt play ". concat(" ringtone ") + e.getMessage());
          ringtonePlayer.release();
        }
      }

    } else {
      // Before Android O the channel id has no effect, so vibration and visibility are set on the
      // builder and the sound is played here through a Ringtone.
      NotificationCompat.Builder builder =
          new NotificationCompat.Builder(notifyData.context, "ERFAffirmatornotifyChannelPhrase2")
              .setContentTitle(notifyData.title).setContentText(notifyData.message)
              .setAutoCancel(notifyData.autoCancel).setContentIntent(notifyData.pendingIntent)
              .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setShowWhen(notifyData.showWhen);


      if (notifyData.enableVibration){
        builder.setVibrate(notifyData.vibrationPattern);
      }

      if (notifyData.remoteCollapsedViews != null) {
        builder = builder.setCustomContentView(notifyData.remoteCollapsedViews);
      }

      if (notifyData.remoteExpandedViews != null) {
          builder = builder.setCustomBigContentView(notifyData.remoteExpandedViews);

      }

      if (ValidateUtil.notEmpty(notifyData.smallIcon)) {
        builder.setSmallIcon(notifyData.smallIcon);
      }

      // The large icon is decoded from the bigIcon resource only in this branch.
      if (ValidateUtil.notEmpty(notifyData.bigIcon)) {
        builder.setLargeIcon(
            BitmapFactory.decodeResource(notifyData.context.getResources(), notifyData.bigIcon));
      }

      try {
        Notification notification = builder.build();
        mNotificationManager.notify(notifyData.notificationId, notification);
        if (alarmSound != null) {
          Ringtone ringtone = RingtoneManager.getRingtone(notifyData.context, alarmSound);
          if (ringtone != null) {
            ringtone.play();
          }
        }
      } catch (OutOfMemoryError e) {
        // retry with the lighter expanded view
        if (notifyData.remoteCollapsedViews != null) {
          builder = builder.setCustomContentView(notifyData.remoteCollapsedViews);
        }
        // Uses the collapsed view as the expanded view when no simple view exists; this retry
        // plays no sound.
        if (notifyData.remoteExpandedSimple != null) {
            builder.setCustomBigContentView(notifyData.remoteExpandedSimple);
        } else {
          builder.setCustomBigContentView(notifyData.remoteCollapsedViews);
        }

        Notification notification = builder.build();
        mNotificationManager.notify(notifyData.notificationId, notification);
        Log.e("ERFAffirmator", e.toString());
      }
    }
  }
}
