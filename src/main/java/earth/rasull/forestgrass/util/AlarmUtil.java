/*
 * Thin static wrappers around AlarmManager for scheduling an alarm-clock alarm and cancelling it
 * by its PendingIntent.
 */
package earth.rasull.forestgrass.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public class AlarmUtil {


    public static void setAlarm(Context context, long time, PendingIntent pi) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same PendingIntent serves both as the alarm's show intent and as the operation fired
        // at the wall-clock time in milliseconds.
        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(time, pi);
        am.setAlarmClock(ac, pi);

    }

    public static void cancelAlarm(Context context, PendingIntent pi) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This cancels only alarms whose PendingIntent matches pi, so callers must rebuild an
        // equivalent one.
        am.cancel(pi);
    }

}
