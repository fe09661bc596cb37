/*
 * Robolectric tests check the phrase alarms, the notifications and toasts those alarms produce,
 * and the phrase screen opened from them. setUp runs the model's first init to fill the database
 * and records the starting phrases' texts. Each test then stores settings through a short-lived
 * AffirmatorModel in saveSettings. It then arms the alarms by a boot broadcast or an app start,
 * and finds the single alarm for a receiver through ShadowAlarmManager. Firing that alarm and
 * idling the main looper lets the receiver run, and the test checks the notifications, toasts,
 * started activities and re-armed alarms. The hours come from the current clock through
 * hourFromNow and nextHour.
 */
package earth.rasull.forestgrass.affirmator.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.AppTestHelper;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.aboutProVersionDialog.AboutProVersionDialog;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;
import earth.rasull.forestgrass.affirmator.service.view.ShowPhraseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The timed phrases: the alarms the session creators arm, what the receivers do when they fire,
 * the phrase screen a notification opens, and the restart after boot. Working hours are set
 * relative to the clock (or to the whole day), so no test depends on the time of day.
 */
@RunWith(RobolectricTestRunner.class)
public class PhraseAlarmsTest {
    /**
     * Milliseconds in a minute, used to turn pause minutes into alarm offsets.
     */
    private static final long MINUTE = 60 * 1000L;

    private Application app;
    private Context alarmContext;
    /**
     * The starting phrases' texts; notifications, toasts and the phrase screen are checked for
     * membership in this list.
     */
    private List<String> selected = new ArrayList<>();
    /**
     * The font colour saveSettings stores; one test changes it before saving.
     */
    private String textColor = "#FF000000";

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The context whose alarms are read; the start test switches it to the activity.
        alarmContext = app;
        // the first start fills the database from res/raw and selects the starting phrases
        AffirmatorModel model = new AffirmatorModel();
        model.init(app, true);
        // Texts are kept rather than ids, because the notification and toast are checked by the
        // text they show.
        for (long id : model.getSelectedPhrases()) selected.add(model.getPhraseById(id).getText());
        model.destroy();
        assertFalse(selected.isEmpty());
    }

    /** Stores the working hours, the pauses and whether the app and the toasts are on. */
    private void saveSettings(int fromHour, int toHour, int pauseFrom, int pauseTo, boolean appOn, boolean toastsOn) {
        AffirmatorModel model = new AffirmatorModel();
        // Init with false reads the stored data instead of filling it again.
        model.init(app, false);
        ToastsSettings toasts = new ToastsSettings();
        // Starts from the stored toast settings, so only the on flag and the pause bounds change.
        toasts.init(model.getUserSettings().getToastsSettings());
        toasts.setNeedShow(toastsOn);
        toasts.setPeriodFromMinutes(pauseFrom);
        toasts.setPeriodToMinutes(pauseTo);
        // Hours are saved with minute 0, and the same pause goes to both the app and the toasts.
        model.setUserSettings(fromHour, 0, toHour, 0, pauseFrom, pauseTo, appOn, "", 5, false,
                0, "#FFFFFFFF", textColor, 12, toasts);
        model.destroy();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) alarmContext.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm armed for the given receiver, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // Matches alarms by the receiver class in their saved intent; finding two for one receiver
        // fails the test, and none gives null.
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) {
                assertNull("one alarm per receiver", found);
                found = alarm;
            }
        }
        return found;
    }

    private void bootAndFire(Class<?> receiver) {
        // The boot broadcast arms the alarms; the first idle lets it run, the alarm is fired, and
        // the second idle lets the receiver's work finish.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        alarms().fireAlarm(alarmFor(receiver));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int hourFromNow(int hours) {
        // Wraps past midnight: at 23:10, hourFromNow(2) gives (23 + 2) % 24 = 1.
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + hours) % 24;
    }

    /** The next moment at hour:00. */
    private static long nextHour(int hour) {
        // Today at hour:00, or tomorrow if that moment has passed: at 14:30, nextHour(16) is today
        // 16:00 and nextHour(14) is tomorrow 14:00.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    private static void assertBetween(long from, long to, long value) {
        // Both bounds are inclusive, and the failure message shows the value and the range.
        assertTrue(value + " not in " + from + ".." + to, value >= from && value <= to);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void startAndSaveSetTheNextAlarmsWithinPauseAndHours() {
        // working hours that begin in two hours: the alarms come a pause after they begin
        int from = hourFromNow(2);
        // Hours two to four hours ahead never include now, so the first alarm must fall 20 to 30
        // minutes after the start hour.
        saveSettings(from, hourFromNow(4), 20, 30, true, true);
        // Robolectric keeps the alarms per context, and the app arms these through the activity
        alarmContext = AppTestHelper.start().get();

        assertBetween(nextHour(from) + 20 * MINUTE, nextHour(from) + 30 * MINUTE,
                alarmFor(ShowNotifyPhraseBroadcast.class).triggerAtTime);
        assertBetween(nextHour(from) + 20 * MINUTE, nextHour(from) + 30 * MINUTE,
                alarmFor(ShowToastPhraseBroadcast.class).triggerAtTime);

        // Save re-arms the notification alarm with the new hours and pause
        int later = hourFromNow(3);
        // Saving through the controller re-arms the notification alarm; its new time must be 40 to
        // 50 minutes after the new start hour.
        AffirmatorController.instance().setUserSettings(later, 0, hourFromNow(5), 0, 40, 50, true, "", 5,
                false, 0, "#FFFFFFFF", "#FF000000", 12, new ToastsSettings());
        assertBetween(nextHour(later) + 40 * MINUTE, nextHour(later) + 50 * MINUTE,
                alarmFor(ShowNotifyPhraseBroadcast.class).triggerAtTime);
    }

    @Test
    public void bootSetsBothAlarms() {
        // "from" equal to "to" is the whole day, so the pause alone decides
        saveSettings(8, 8, 5, 10, true, true);
        // The clock is read before and after the boot broadcast; the lower bound sits a minute
        // under the 5-minute pause.
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        long after = System.currentTimeMillis();
        assertBetween(before + 4 * MINUTE, after + 10 * MINUTE, alarmFor(ShowNotifyPhraseBroadcast.class).triggerAtTime);
        assertBetween(before + 4 * MINUTE, after + 10 * MINUTE, alarmFor(ShowToastPhraseBroadcast.class).triggerAtTime);
    }

    @Test
    public void notifyAlarmPostsThePhraseInsideHoursOnly() {
        // "from" equal to "to" is the whole day
        saveSettings(8, 8, 5, 10, true, false);
        bootAndFire(ShowNotifyPhraseBroadcast.class);

        // Exactly one notification is posted, and its text is one of the starting phrases.
        assertEquals(1, notifications().size());
        Notification posted = notifications().get(0);
        String text = posted.extras.getString(Notification.EXTRA_TEXT);
        assertTrue(selected.contains(text));
        // the big view is a working RemoteViews layout showing the phrase
        FrameLayout parent = new FrameLayout(app);
        TextView shown = posted.bigContentView.apply(app, parent).findViewById(R.id.phraseTextShadowWhite);
        assertEquals(text, shown.getText().toString());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // outside the hours nothing is posted, and the next alarm is still set
        saveSettings(hourFromNow(2), hourFromNow(3), 5, 10, true, false);
        // Hours two to three hours ahead exclude now, so firing posts nothing, yet the alarm must
        // be armed again for a later time.
        long before = System.currentTimeMillis();
        alarms().fireAlarm(alarmFor(ShowNotifyPhraseBroadcast.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().size());
        assertTrue(alarmFor(ShowNotifyPhraseBroadcast.class).triggerAtTime > before);

        // with the app switched off nothing is posted either
        saveSettings(8, 8, 5, 10, false, false);
        // With the app switched off, firing posts nothing, but an alarm remains armed.
        alarms().fireAlarm(alarmFor(ShowNotifyPhraseBroadcast.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().size());
        assertNotNull(alarmFor(ShowNotifyPhraseBroadcast.class));
    }

    @Test
    public void lightFontGetsTheDarkShadowAndTheSoundPlayerIsReleasedAfterPlaying() {
        // The settings are written directly because this test needs a colour background and a
        // light grey font, which saveSettings does not set.
        AffirmatorModel model = new AffirmatorModel();
        model.init(app, false);
        // a colour background with a light grey font; "" is the default notification sound
        model.setUserSettings(8, 0, 8, 0, 5, 10, true, "", 5, false,
                1, "#FF000000", "#FFC8C8C8", 12, new ToastsSettings());
        model.destroy();
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected, and each media source reports 500 ms, so idling
        // one second passes the end of playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        bootAndFire(ShowNotifyPhraseBroadcast.class);

        View big = notifications().get(0).bigContentView.apply(app, new FrameLayout(app));
        // With the light grey font, the black shadow text is shown and the white one is gone.
        assertEquals(View.VISIBLE, big.findViewById(R.id.phraseTextShadowBlack).getVisibility());
        assertEquals(View.GONE, big.findViewById(R.id.phraseTextShadowWhite).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, players.size());
        // Exactly one player is made, and it ends in the END state once playback is over.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void collapsedNotificationShowsThePhraseInALightFontColor() {
        // Set before saveSettings, which reads this field.
        textColor = "#FFFFFFFF";
        saveSettings(8, 8, 5, 10, true, false);
        bootAndFire(ShowNotifyPhraseBroadcast.class);

        Notification posted = notifications().get(0);
        // The collapsed layout shows the posted text with the white shadow text visible.
        TextView shown = posted.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.phraseTextShadowWhite);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(posted.extras.getString(Notification.EXTRA_TEXT), shown.getText().toString());
    }

    @Test
    public void notificationOpensThePhraseScreen() throws Exception {
        saveSettings(8, 8, 5, 10, true, false);
        bootAndFire(ShowNotifyPhraseBroadcast.class);
        Notification posted = notifications().get(0);
        // Sending the content intent must start ShowPhraseActivity, and that screen must show the
        // notification's text.
        posted.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowPhraseActivity.class.getName(), opened.getComponent().getClassName());

        ShowPhraseActivity screen = Robolectric.buildActivity(ShowPhraseActivity.class, opened).setup().get();
        TextView phrase = screen.findViewById(R.id.phraseTextView);
        assertEquals(posted.extras.getString(Notification.EXTRA_TEXT), phrase.getText().toString());

        // The next button swaps in another phrase, which must also be among the starting phrases.
        screen.findViewById(R.id.showNextButton).performClick();
        assertTrue(selected.contains(phrase.getText().toString()));

        screen.findViewById(R.id.sendButton).performClick();
        // Send opens a chooser whose wrapped intent carries the shown phrase as its text.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(phrase.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.playSlideshowButton).performClick();
        // The slideshow button opens AboutProVersionDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AboutProVersionDialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        screen.findViewById(R.id.buttonFinish).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void toastAlarmShowsAPhraseWhenToastsAreOn() {
        saveSettings(8, 8, 5, 10, true, true);
        bootAndFire(ShowToastPhraseBroadcast.class);
        assertTrue(selected.contains(ShadowToast.getTextOfLatestToast()));

        // Reset so the count below only sees toasts from the next firing.
        ShadowToast.reset();
        // With toasts off, firing shows no toast but leaves the toast alarm armed.
        saveSettings(8, 8, 5, 10, true, false);
        alarms().fireAlarm(alarmFor(ShowToastPhraseBroadcast.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNotNull(alarmFor(ShowToastPhraseBroadcast.class));
    }

    @Test
    public void showPhraseBroadcastOpensThePhraseScreen() {
        // A descriptor is built by hand with phrase id 1 and the first starting text; the
        // broadcast must open the phrase screen showing that message.
        PhraseNotifyDescriptor descriptor = new PhraseNotifyDescriptor();
        descriptor.message = selected.get(0);
        descriptor.phraseId = 1;
        Intent intent = new Intent(app, ShowPhraseBroadcast.class);
        PhraseNotifyDescriptor.write(intent, descriptor);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowPhraseActivity.class.getName(), opened.getComponent().getClassName());
        ShowPhraseActivity screen = Robolectric.buildActivity(ShowPhraseActivity.class, opened).setup().get();
        assertEquals(descriptor.message, ((TextView) screen.findViewById(R.id.phraseTextView)).getText().toString());
    }
}
