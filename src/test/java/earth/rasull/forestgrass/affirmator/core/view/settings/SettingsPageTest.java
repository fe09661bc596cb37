/*
 * Works the Settings tab of the running app and reads the results back from the database through
 * the model's DB helper. The @Before method starts the app and selects navigation item 1. Helpers
 * then set times through TimePickerDialog, type into fields, return results to
 * startActivityForResult requests and press save, idling after each step. The checks cover the
 * stored hours and pauses after the driver's corrections, the widget broadcast and the next
 * notification alarm, colours from the picker, the notification sound, and the pop-up toast
 * settings.
 */
package earth.rasull.forestgrass.affirmator.core.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import earth.forestgrass.vegastarcolorpicker.VegaStarColorPicker;
import earth.forestgrass.vegastarcolorpicker.VegaStarColorPickerResultConst;
import earth.forestgrass.vegastarcolorpicker.VegaStarColorPickerSettingsConst;
import earth.rasull.forestgrass.Settings;
import earth.rasull.forestgrass.affirmator.AppTestHelper;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.model.UserSettingsData;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;
import earth.rasull.forestgrass.affirmator.service.ShowNotifyPhraseBroadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Settings tab through the real app: the driver, the controller, the model, the database and
 * the colour picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private Affirmator activity;

    @Before
    public void openSettingsTab() {
        activity = AppTestHelper.start().get();
        // Selects the Settings tab; the idle lets the page build before the tests look up its
        // views.
        activity.getActionBar().setSelectedNavigationItem(1);
        AppTestHelper.idle();
    }

    @Test
    public void saveStoresHoursAndPauseShowsToastAndTellsWidget() {
        // "to" equal to "from" is the whole day, so the next alarm is one pause from now
        setTime(R.id.timePickerWorkFrom, 9, 0);
        setTime(R.id.timePickerWorkTo, 9, 0);
        // "to" below "from": the driver raises it to "from"
        text(R.id.minutesPeriodFrom).setText("45");
        // The pause is typed as 45 to 10, so the driver's correction is exercised.
        text(R.id.minutesPeriodTo).setText("10");
        // Taken before the save, so the alarm window below is measured from a time no later than
        // the save.
        long now = System.currentTimeMillis();
        save();

        UserSettingsData stored = storedSettings();
        assertEquals(9, stored.getWorkFromHour());
        assertEquals(9, stored.getWorkToHour());
        assertEquals(0, stored.getWorkToMinutes());
        // Worked case: 45 to 10 is stored as 45 to 45, and the field then shows 45.
        assertEquals(45, stored.getPeriodFromMinutes());
        assertEquals(45, stored.getPeriodToMinutes());
        assertEquals("45", text(R.id.minutesPeriodTo).getText().toString());
        assertEquals(activity.getString(R.string.savedUserSettingsSuccess), ShadowToast.getTextOfLatestToast());
        boolean widgetTold = false;
        // Any broadcast with the widget action counts, and |= keeps the flag true once one is
        // found.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            widgetTold |= "earth.rasull.forestgrass.affirmator.WIDGET_AFFIRMATOR_SETTINGS_CHANGED".equals(intent.getAction());
        }
        assertTrue(widgetTold);
        long alarm = notifyAlarmTime();
        // A 45-minute pause must put the alarm after now + 2,640,000 ms and no later than now +
        // 2,760,000 ms, that is between 44 and 46 minutes after now.
        assertTrue(alarm > now + 44 * 60000 && alarm <= now + 46 * 60000);
    }

    @Test
    public void workToBelowFromInTheSameHourIsSavedAsFromPlusOneMinute() {
        setTime(R.id.timePickerWorkFrom, 10, 30);
        // 10:15 is earlier than 10:30 within the same hour.
        setTime(R.id.timePickerWorkTo, 10, 15);
        save();

        UserSettingsData stored = storedSettings();
        // The "to" field is rewritten to 10:31, one minute after "from", and the same values are
        // stored.
        assertEquals("10:31", text(R.id.timePickerWorkTo).getText().toString());
        assertEquals(10, stored.getWorkToHour());
        assertEquals(31, stored.getWorkToMinutes());
        // the pause can't be longer than the one-minute session
        assertEquals(1, stored.getPeriodToMinutes());
    }

    @Test
    public void widgetBackgroundColourIsPickedShownAndStored() {
        activity.findViewById(R.id.widgetBackgroundColorButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 8 comes from the button; receiveResult below hands the result back against
        // the same intent.
        assertEquals(8, started.requestCode);
        assertEquals(VegaStarColorPicker.class.getName(), started.intent.getComponent().getClassName());
        // The picker is started with the colour currently stored.
        assertEquals("#FFFFFFFF", started.intent.getStringExtra(VegaStarColorPickerSettingsConst.COLOR_ON_START));

        // The picker is built from the recorded intent and idled so its views have sizes before
        // the touches.
        VegaStarColorPicker picker = Robolectric.buildActivity(VegaStarColorPicker.class, started.intent).setup().get();
        AppTestHelper.idle();
        View hues = picker.findViewById(R.id.paletteMultiColor);
        // A touch a third of the way across the hue strip and one at the right end of the square's
        // top row, together with the alpha bar at 0x80, give the colour asserted below.
        touch(hues, hues.getWidth() / 3f, 0);
        View square = picker.findViewById(R.id.paletteSingleColor);
        touch(square, square.getWidth(), 0);
        ((SeekBar) picker.findViewById(R.id.alphaBar)).setProgress(0x80);
        // with the transparency bar, Save still gets its whole height on the default screen
        View save = picker.findViewById(R.id.saveButton);
        assertTrue(save.getHeight() >= save.getMinimumHeight());
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("#8000FF00", result.getStringExtra(VegaStarColorPickerResultConst.HEX_HTML));

        // Delivers the picker's result to the settings activity as if the picker had returned.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        ImageView preview = activity.findViewById(R.id.widgetBackgroundColorPreview);
        // The preview shows the colour as the ARGB int 0x8000FF00, and the database holds the same
        // hex string with no save click.
        assertEquals(0x8000FF00, ((ColorDrawable) preview.getDrawable()).getColor());
        assertEquals("#8000FF00", storedSettings().getWidgetBackgroundColor());
    }

    @Test
    public void soundIsPickedOrNone() {
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound);
        // First pass: the picked URI is stored as text.
        Intent request = pickSound(picked);
        assertEquals(sound.toString(), storedSettings().getNotificationSound());

        // An answer with no picked URI stores SOUND_SILENT, while this request still offered the
        // previous sound as the existing one.
        request = pickSound(new Intent());
        assertEquals(sound, request.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        assertEquals(Settings.SOUND_SILENT, storedSettings().getNotificationSound());

        request = pickSound(new Intent());
        // Once silent is stored, the next request carries no existing URI.
        assertFalse(request.hasExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    @Test
    public void toastSettingsAreSavedWithTheRest() {
        ((android.widget.CheckBox) activity.findViewById(R.id.needShowToastsCheckBox)).setChecked(false);
        text(R.id.popUpsMinutesPeriodFrom).setText("20");
        text(R.id.popUpsMinutesPeriodTo).setText("30");
        ((Spinner) activity.findViewById(R.id.toastShowSecondsField)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.positionOnScreenSelector)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.toastTextSizeField)).setSelection(6);
        activity.findViewById(R.id.toastBackTypePicture).performClick();
        // pickColour does not open the picker; it returns the hex string straight to the activity.
        pickColour(R.id.toastBackgroundColorButton, "#4000FF00");
        pickColour(R.id.toastTextColorButton, "#FF0000FF");
        // Save stores the toast fields with the other settings; spinner indexes 3, 2 and 6 are
        // expected back as 12 seconds, position 2 and text size 14.
        save();

        ToastsSettings toasts = storedSettings().getToastsSettings();
        assertFalse(toasts.isNeedShow());
        assertEquals(20, toasts.getPeriodFromMinutes());
        assertEquals(30, toasts.getPeriodToMinutes());
        assertEquals(12, toasts.getSecondsOnScreen());
        assertEquals(2, toasts.getPositionOnScreen());
        assertEquals(14, toasts.getTextSize());
        assertEquals(ToastsSettings.BACKGROUND_TYPE_PICTURE, toasts.getBackgroundType());
        assertEquals("#4000FF00", toasts.getBackgroundColor());
        assertEquals("#FF0000FF", toasts.getTextColor());
    }

    /** Picks a sound (the picker's answer is given), saves, and returns the picker request. */
    private Intent pickSound(Intent answer) {
        activity.findViewById(R.id.buttonSelectSound).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code 1000 and the ringtone picker action identify the sound request.
        assertEquals(1000, started.requestCode);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, started.intent.getAction());
        // The answer is returned with RESULT_OK even when it holds no URI.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
        save();
        return started.intent;
    }

    private void pickColour(int button, String colour) {
        activity.findViewById(button).performClick();
        // Only the intent is needed, because receiveResult matches the result to it.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(VegaStarColorPickerResultConst.HEX_HTML, colour));
    }

    private void setTime(int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime followed by the positive button acts like the user choosing a time and
        // pressing OK.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestHelper.idle();
    }

    private void save() {
        activity.findViewById(R.id.buttonSaveSettings).performClick();
        AppTestHelper.idle();
    }

    private EditText text(int id) {
        return activity.findViewById(id);
    }

    /** The controller arms the alarms through the activity's AlarmManager. */
    private long notifyAlarmTime() {
        // Picks the alarm whose PendingIntent targets ShowNotifyPhraseBroadcast, because other
        // alarms can be scheduled too, and throws if there is none.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (ShowNotifyPhraseBroadcast.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm.triggerAtTime;
            }
        }
        throw new AssertionError("no notification alarm");
    }

    /** What the database holds now. */
    private static UserSettingsData storedSettings() {
        // Called after each action, so the asserts see the values stored by then.
        return ((AffirmatorModelBase) AffirmatorController.instance().model()).getDbHelper().getUserSettings();
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Dispatches only ACTION_DOWN at (x, y), then recycles the event back to the pool.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
