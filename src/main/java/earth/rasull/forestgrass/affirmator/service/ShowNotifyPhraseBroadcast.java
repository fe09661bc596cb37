/*
 * Handles a timed broadcast: it schedules the next notification, then shows a phrase notification
 * only if the current time falls in the user's work window and the app is marked active. A model
 * is opened with the application context to read the settings and work hours. It is destroyed
 * before the notification is shown, and the settings object read earlier is still used after that.
 */
package earth.rasull.forestgrass.affirmator.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.model.UserSettingsData;
import earth.rasull.forestgrass.affirmator.core.util.sessionCreator.NewNotifyCreator;
import earth.rasull.forestgrass.util.notification.NotificationHelper;

import java.util.Calendar;

public class ShowNotifyPhraseBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();

        AffirmatorModelBase model = new AffirmatorModelBase();
        model.init(appContext, false);
        UserSettingsData userSettingsData = model.getUserSettings();

        // Scheduling happens before any check, so the chain of alarms continues even when this run
        // shows nothing.
        createNextAlarm(appContext, intent);
        boolean needSpawnDisplayPhraseTask = needSendNotify(appContext, model);
        model.destroy();

        if (!needSpawnDisplayPhraseTask) return;
        if(!userSettingsData.getAppIsActive()) return;

        NotificationHelper.showNewNotification(appContext, userSettingsData);
    }


    private boolean needSendNotify(Context context, AffirmatorModelBase model) {
        boolean needSpawnDisplayPhraseTask = true;
        Calendar calendarNow = Calendar.getInstance();
        long now = calendarNow.getTimeInMillis(); //Текущее системное время

        int hourTo = model.getUserSettingsWorkToHour();
        int minuteTo = model.getUserSettingsWorkToMinutes();

        int hourFrom = model.getUserSettingsWorkFromHour();
        int minuteFrom = model.getUserSettingsWorkFromMinutes();

        long from = getTime(hourFrom, minuteFrom);
        long to = getTime(hourTo, minuteTo);

        // Equal start and end times leave the flag true, so notifications are allowed at any hour.
        if (from != to) {
            long minTime = Math.min(from, to);
            long maxTime = Math.max(from, to);
            boolean nowInWorkTime = (now >= minTime) && (now < maxTime);
            // work period wraps over midnight
            if (to < from) {
                nowInWorkTime = !nowInWorkTime;
            }

            if (nowInWorkTime) { //проверяем на рабочее время
                //выдаем фразу пользователю
                needSpawnDisplayPhraseTask = true;
            } else {
                //ИНАЧЕ Просто создаем следующий блок
                needSpawnDisplayPhraseTask = false;
            }
        }
        return  needSpawnDisplayPhraseTask;
    }

    /**
     * Returns today's date with the given hour and minute, at second 0, so that equal settings give
     * equal times (the clock moves between the two calls).
     */
    private static long getTime(int hours, int minutes) {
        Calendar timePoint = Calendar.getInstance();
        timePoint.set(Calendar.HOUR_OF_DAY, hours);
        timePoint.set(Calendar.MINUTE, minutes);
        timePoint.set(Calendar.SECOND, 0);
        timePoint.set(Calendar.MILLISECOND, 0);

        return timePoint.getTime().getTime();
    }

    /**
     * Ignores the incoming intent and asks NewNotifyCreator for the next entry without a model,
     * with the same other arguments the boot receiver passes.
     */
    private void createNextAlarm(Context context, Intent processingIntent) {
        NewNotifyCreator.createNext(context, null, null, 1);
    }
}
