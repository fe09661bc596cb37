package earth.rasull.forestgrass.affirmator.core.util.sessionCreator;

import android.content.Context;
import android.content.Intent;

import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;
import earth.rasull.forestgrass.affirmator.service.ShowNotifyPhraseBroadcast;
import earth.rasull.forestgrass.affirmator.service.ShowToastPhraseBroadcast;
import earth.rasull.forestgrass.util.AlarmUtil;
import earth.rasull.forestgrass.util.PendingIntentHelper;
import earth.rasull.forestgrass.util.RandomUtil;
import earth.rasull.forestgrass.util.file.timeSession.TimeSession;
import earth.rasull.forestgrass.util.file.timeSession.TimeSessionCalculator;
import earth.rasull.forestgrass.util.file.timeSession.TimeSessionConst;

import java.util.Calendar;

/**
 * Sets the one alarm for the next phrase notification.
 */
public class NewNotifyCreator {

    /**
     * Replaces the alarm of ShowNotifyPhraseBroadcast with one at a random moment within the pause,
     * inside the working hours. A null model is read from the database and released here.
     */
    public static void createNext(Context context, AffirmatorModelBase model, ISessionCreatorListener listener, int requestId) {
        createNext(context, model, listener, requestId, false);
    }

    /**
     * The alarm of the toast receiver with the toast pause when toast is true, else that of the
     * notification receiver with the notification pause.
     */
    static void createNext(Context context, AffirmatorModelBase model, ISessionCreatorListener listener, int requestId, boolean toast) {
        AffirmatorModelBase ownModel = null;
        if (model == null) {
            ownModel = new AffirmatorModelBase();
            ownModel.init(context, false);
            model = ownModel;
        }
        ToastsSettings toastsSettings = model.getUserSettings().getToastsSettings();
        long time = toast
                ? getNextTime(model, toastsSettings.getPeriodFromMinutes(), toastsSettings.getPeriodToMinutes())
                : getNextTime(model, model.getUserSettingsPeriodFromMinutes(), model.getUserSettingsPeriodToMinutes());
        if (ownModel != null) ownModel.destroy();

        Intent intent = new Intent(context, toast ? ShowToastPhraseBroadcast.class : ShowNotifyPhraseBroadcast.class);
        // The same intent gives the same PendingIntent, so the earlier alarm is replaced.
        AlarmUtil.setAlarm(context, time, PendingIntentHelper.create(context, requestId, intent));
        if (listener != null) listener.onSessionCreatorFinish(1);
    }

    /**
     * A random pause after now, or after the start of the next working session when the pause
     * would end outside the current one.
     */
    private static long getNextTime(AffirmatorModelBase model, int periodFromMinutes, int periodToMinutes) {
        int pause = RandomUtil.nextInt(Math.min(periodFromMinutes, periodToMinutes), Math.max(periodFromMinutes, periodToMinutes));
        TimeSession session = TimeSessionCalculator.calculateSessionTime(
                model.getUserSettingsWorkFromHour(), model.getUserSettingsWorkFromMinutes(),
                model.getUserSettingsWorkToHour(), model.getUserSettingsWorkToMinutes());

        Calendar time = Calendar.getInstance();
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (session == null) {
            time.add(Calendar.MINUTE, pause);
            return time.getTimeInMillis();
        }
        if (TimeSessionConst.SESSION_TIME_CURRENT.equals(session.getSessionTimeType())) {
            if (pause < session.getLengthInMinutes()) {
                time.add(Calendar.MINUTE, pause);
                return time.getTimeInMillis();
            }
            // The current session ends first: the next one starts at the set "from" time.
            time.add(Calendar.MINUTE, session.getLengthInMinutes());
        }
        int length = TimeSessionCalculator.calculateSettingsSessionLength(
                model.getUserSettingsWorkFromHour(), model.getUserSettingsWorkFromMinutes(),
                model.getUserSettingsWorkToHour(), model.getUserSettingsWorkToMinutes());
        Calendar start = (Calendar) time.clone();
        start.set(Calendar.HOUR_OF_DAY, model.getUserSettingsWorkFromHour() % 24);
        start.set(Calendar.MINUTE, model.getUserSettingsWorkFromMinutes());
        if (start.before(time)) start.add(Calendar.DAY_OF_MONTH, 1);
        start.add(Calendar.MINUTE, Math.min(pause, Math.max(0, length - 1)));
        return start.getTimeInMillis();
    }
}
