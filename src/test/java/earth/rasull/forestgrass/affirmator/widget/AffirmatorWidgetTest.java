/*
 * Exercises the home-screen widget through Robolectric's shadow AppWidgetManager. Creating a
 * widget runs the provider's update, which draws a phrase read from the app database, or an init
 * prompt when there is none. Tests seed phrases with direct SQL in addPhrase and per-widget
 * settings through DBHelper. They then click views returned by getViewFor or send broadcasts and
 * check the redrawn views, the alarms and the activities that were started. shownText hides which
 * of the two text views a background type uses. click and idle drain the main looper so that
 * posted work finishes before each assertion.
 */
package earth.rasull.forestgrass.affirmator.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import earth.forestgrass.vegastarcolorpicker.VegaStarColorPickerResultConst;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.model.UserSettingsData;
import earth.rasull.forestgrass.affirmator.core.shareBox.view.sendToCommunity.SendToCommunityActivity;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.affirmator.core.view.shareDialog.ShareDialog;
import earth.rasull.forestgrass.affirmator.widget.data.CurrentOneWidgetState;
import earth.rasull.forestgrass.affirmator.widget.data.WidgetSettings;
import earth.rasull.forestgrass.affirmator.widget.view.AffirmatorWidget;
import earth.rasull.forestgrass.affirmator.widget.view.contextMenu.ContextMenuActivity;
import earth.rasull.forestgrass.affirmator.widget.view.widgetSettings.WidgetSettingsActivity;
import earth.rasull.forestgrass.util.PreferencesUtil;
import earth.rasull.forestgrass.util.localization.LocaleUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AffirmatorWidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow manager both creates widgets, running the provider as the system would, and
        // hands back their inflated views.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void updateDrawsSelectedPhraseOnPictureOrInitPrompt() {
        // An empty database makes the provider draw the pleaseInitApp prompt instead of a phrase.
        int empty = widgets.createWidget(AffirmatorWidget.class, R.layout.widget_view);
        assertEquals(app.getString(R.string.pleaseInitApp), shownText(empty));

        addPhrase(1, 1, true, "I am calm");
        int widgetId = widgets.createWidget(AffirmatorWidget.class, R.layout.widget_view);
        View view = widgets.getViewFor(widgetId);
        // background type 0 (the default): picture, the text in the shadow view
        assertEquals(View.GONE, view.findViewById(R.id.widgetPhraseTextView).getVisibility());
        // The white frame belongs to the picture background and is shown together with the shadow
        // text view.
        assertEquals(View.VISIBLE, view.findViewById(R.id.widgetWhiteFrame).getVisibility());
        assertEquals("I am calm", shownText(widgetId));
    }

    @Test
    public void refreshShowsAnotherPhraseAndSettingsBroadcastRearmsAlarm() {
        addPhrase(1, 1, true, "First");
        addPhrase(2, 1, true, "Second");
        int widgetId = widgets.createWidget(AffirmatorWidget.class, R.layout.widget_view);
        String before = shownText(widgetId);
        // A refresh may show the same phrase again, so the loop clicks until the text changes, at
        // most 30 times; the assertion fails only if no click in those 30 changed it.
        for (int i = 0; i < 30 && before.equals(shownText(widgetId)); i++) {
            click(widgetId, R.id.refreshButton);
        }
        assertNotEquals(before, shownText(widgetId));

        // The new interval is saved and the connection closed before the broadcast, so the
        // provider reads the stored 7 minutes when it handles it.
        DBHelper db = new DBHelper(app);
        UserSettingsData settings = db.getUserSettings();
        settings.setWidgetUpdateMinutes(7);
        db.setUserSettings(settings);
        db.close();
        app.sendBroadcast(new Intent(app, AffirmatorWidget.class)
                .setAction("earth.rasull.forestgrass.affirmator.WIDGET_AFFIRMATOR_SETTINGS_CHANGED"));
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Rearming replaces the schedule rather than adding to it: one alarm repeating every 7 ×
        // 60 × 1000 = 420000 ms and carrying the update-all-widgets action.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(7 * 60 * 1000L, alarm.interval);
        assertEquals("WIDGET_AFFIRMATOR_UPDATE_ALL_WIDGETS", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void contextMenuOpensAppSendsSharesOpensSettingsAndCloses() {
        addPhrase(1, 1, true, "I am calm");
        int widgetId = widgets.createWidget(AffirmatorWidget.class, R.layout.widget_view);
        // The widget's open button starts the context-menu activity first, not the app itself.
        click(widgetId, R.id.openAppButton);
        Intent menuIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ContextMenuActivity.class.getName(), menuIntent.getComponent().getClassName());

        // clickMenuRow builds a fresh menu activity from the same intent for each row, so one
        // row's click cannot affect the next.
        Activity menu = clickMenuRow(menuIntent, R.string.openApp);
        assertEquals(Affirmator.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());

        clickMenuRow(menuIntent, R.string.send);
        // Send goes through a system chooser that wraps an intent carrying the phrase text in
        // EXTRA_TEXT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I am calm", send.getStringExtra(Intent.EXTRA_TEXT));

        clickMenuRow(menuIntent, R.string.share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareDialog.class.getName(), share.getComponent().getClassName());
        assertEquals("I am calm", share.getStringExtra("phrase"));

        clickMenuRow(menuIntent, R.string.sendToCommunity);
        Intent community = shadowOf(app).getNextStartedActivity();
        assertEquals(SendToCommunityActivity.class.getName(), community.getComponent().getClassName());
        // read rebuilds the phrase's id and text from the extras of the community intent.
        PhraseNotifyDescriptor phrase = PhraseNotifyDescriptor.read(community);
        assertEquals(1, phrase.phraseId);
        assertEquals("I am calm", phrase.message);

        clickMenuRow(menuIntent, R.string.settings_title);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The menu intent forwards the widget id, so the settings screen edits this widget; 0 is
        // only the default when the extra is missing.
        assertEquals(widgetId, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        menu = clickMenuRow(menuIntent, R.string.close);
        assertTrue(menu.isFinishing());
        // Close finishes the menu and starts nothing, so the queue of started activities is empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void widgetSettingsSaveStoresRowsAndRedrawsWidget() {
        // as after the app's first start: the settings screen then wraps its context for the language
        PreferencesUtil.save(app, "lang", "en");
        // Group 1 holds the globally selected phrase, while group 2's phrase is unselected and can
        // only appear once the widget's own group choice is saved.
        addPhrase(1, 1, true, "From group one");
        addPhrase(5, 2, false, "From group two");
        // Only the first widget is configured; the second shows that saving one widget's settings
        // leaves the other unchanged.
        int[] ids = widgets.createWidgets(AffirmatorWidget.class, R.layout.widget_view, 2);
        int widgetId = ids[0];
        Intent start = new Intent(app, WidgetSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity activity = Robolectric.buildActivity(WidgetSettingsActivity.class, start).setup().get();

        ListView groups = activity.findViewById(R.id.listView);
        // Row titles come from addPhrase's "Group " + groupId, so this toggles the row for group 2
        // only.
        for (int i = 0; i < groups.getChildCount(); i++) {
            CheckedTextView row = groups.getChildAt(i).findViewById(R.id.groupTitleField);
            if (row.getText().toString().equals("Group 2")) {
                row.performClick();
            }
        }
        activity.findViewById(R.id.widgetDesignLink).performClick();
        // Choosing the colour background is what makes the colour pickers matter; it is stored as
        // background type 1.
        activity.findViewById(R.id.backTypeColor).performClick();
        pickColor(activity, R.id.widgetBackgroundColorButton, "#FF336699");
        pickColor(activity, R.id.widgetTextColorButton, "#FFFFFF00");
        ((Spinner) activity.findViewById(R.id.widgetTextSizeField)).setSelection(14 - 8);
        // Saving writes the rows, redraws the widget and finishes the activity, and idle lets the
        // posted redraw run before the database is read.
        activity.findViewById(R.id.buttonSaveSettings).performClick();
        idle();
        assertTrue(activity.isFinishing());

        DBHelper db = new DBHelper(app);
        // Only group 2 is stored for this widget; the global selected flag on group 1's phrase is
        // not copied into the widget's own group list.
        assertEquals(Arrays.asList(2), db.getSelectedPhrasesGroupForWidget(widgetId));
        WidgetSettings stored = db.getWidgetSettings(widgetId);
        db.close();
        assertEquals(1, stored.getWidgetBackgroundType());
        assertEquals("#FF336699", stored.getWidgetBackgroundColor());
        assertEquals("#FFFFFF00", stored.getWidgetTextColor());
        assertEquals(14, stored.getWidgetTextSize());

        View view = widgets.getViewFor(widgetId);
        TextView text = view.findViewById(R.id.widgetPhraseTextView);
        // On a colour background the plain text view is shown and the shadow view is hidden, the
        // reverse of the picture case.
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.widgetPhraseTextShadowView).getVisibility());
        assertEquals("From group two", text.getText().toString());
        assertEquals(Color.parseColor("#FFFFFF00"), text.getCurrentTextColor());
        // getTextSize is in pixels, so dividing by scaledDensity turns it back into the 14 sp that
        // was saved, within 0.01.
        assertEquals(14f, text.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        // The unconfigured second widget keeps the picture background and the globally selected
        // phrase.
        assertEquals("From group one", shownText(ids[1]));
        assertEquals(View.GONE, widgets.getViewFor(ids[1]).findViewById(R.id.widgetPhraseTextView).getVisibility());
    }

    @Test
    public void backToPictureDropsTheColourTintAndAlpha() {
        int widgetId = widgets.createWidget(AffirmatorWidget.class, R.layout.widget_view);
        DBHelper db = new DBHelper(app);
        // First a colour background with a half-transparent 0x80 colour is drawn, which tints the
        // image and lowers its alpha.
        db.setWidgetSettings(widgetId, Arrays.asList(1), 1, "#80336699", "#FF000000", 12);
        click(widgetId, R.id.refreshButton);
        // Switching back to type 0 and redrawing must undo both: alpha returns to 255 and the
        // filter becomes a transparent SRC_ATOP, which leaves the picture unchanged.
        db.setWidgetSettings(widgetId, Arrays.asList(1), 0, "#80336699", "#FF000000", 12);
        db.close();
        click(widgetId, R.id.refreshButton);
        ImageView background = widgets.getViewFor(widgetId).findViewById(R.id.widgetBackground);
        assertEquals(255, background.getImageAlpha());
        assertEquals(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP), background.getColorFilter());
    }

    @Test
    public void twoWidgetsEachActOnThemselves() {
        addPhrase(1, 1, true, "Selected");
        addPhrase(2, 2, false, "Group two");
        addPhrase(3, 3, false, "Group three");
        int[] ids = widgets.createWidgets(AffirmatorWidget.class, R.layout.widget_view, 2);
        DBHelper db = new DBHelper(app);
        // Each widget gets its own single group, so its refreshed phrase is fixed: group 2 has
        // only "Group two" and group 3 only "Group three".
        db.setWidgetSettings(ids[0], Arrays.asList(2), -1, "", "", 0);
        db.setWidgetSettings(ids[1], Arrays.asList(3), -1, "", "", 0);
        db.close();

        click(ids[0], R.id.refreshButton);
        assertEquals("Group two", shownText(ids[0]));
        // Refreshing the first widget leaves the second one showing the globally selected phrase
        // until it is refreshed itself.
        assertEquals("Selected", shownText(ids[1]));
        click(ids[1], R.id.refreshButton);
        assertEquals("Group three", shownText(ids[1]));

        // The menu intent carries both the clicked widget's id and a parcelable state holding the
        // phrase that widget currently shows.
        click(ids[0], R.id.openAppButton);
        Intent menuIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ids[0], menuIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        CurrentOneWidgetState state = menuIntent.getParcelableExtra("widgetData");
        assertEquals("Group two", state.getPhraseText());
    }

    /**
     * Writes rows straight into the app's tables in the current language, so the language-filtered
     * lookups find them. The group and group-title inserts use INSERT … SELECT … WHERE NOT EXISTS,
     * so several phrases may share one group without duplicating its rows, and groups get price 0.
     */
    private void addPhrase(int id, int groupId, boolean selected, String text) {
        String lang = LocaleUtil.getCurrentLanguage(app);
        DBHelper db = new DBHelper(app);
        SQLiteDatabase w = db.getWritableDatabase();
        w.execSQL("INSERT INTO `groups` (`id`, `alias`, `price`) SELECT ?, ?, 0 WHERE NOT EXISTS"
                + " (SELECT 1 FROM `groups` WHERE `id`=?)", new Object[]{groupId, "group" + groupId, groupId});
        w.execSQL("INSERT INTO `groupsTitle` (`groupId`, `title`, `lang`) SELECT ?, ?, ? WHERE NOT EXISTS"
                + " (SELECT 1 FROM `groupsTitle` WHERE `groupId`=?)", new Object[]{groupId, "Group " + groupId, lang, groupId});
        w.execSQL("INSERT INTO `phrases` (`id`, `groupId`, `selected`) VALUES (?, ?, ?)", new Object[]{id, groupId, selected ? 1 : 0});
        w.execSQL("INSERT INTO `phrasesLang` (`phraseId`, `phrase`, `lang`) VALUES (?, ?, ?)", new Object[]{id, text, lang});
        db.close();
    }

    /** The text the widget shows, in whichever of its two text views is visible. */
    private String shownText(int widgetId) {
        View view = widgets.getViewFor(widgetId);
        TextView plain = view.findViewById(R.id.widgetPhraseTextView);
        TextView shadow = view.findViewById(R.id.widgetPhraseTextShadowView);
        return (plain.getVisibility() == View.VISIBLE ? plain : shadow).getText().toString();
    }

    /**
     * Idling after the click lets the provider's broadcast and redraw finish before the caller
     * reads the view.
     */
    private void click(int widgetId, int buttonId) {
        widgets.getViewFor(widgetId).findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Assumes every child of menuItemsBox is a TextView and matches a row by its exact title
     * string. It returns the menu activity so callers can check whether it is finishing, and fails
     * if no row has that title.
     */
    private Activity clickMenuRow(Intent menuIntent, int titleId) {
        Activity menu = Robolectric.buildActivity(ContextMenuActivity.class, menuIntent).setup().get();
        ViewGroup box = menu.findViewById(R.id.menuItemsBox);
        for (int i = 0; i < box.getChildCount(); i++) {
            TextView row = (TextView) box.getChildAt(i);
            if (row.getText().toString().equals(app.getString(titleId))) {
                row.performClick();
                return menu;
            }
        }
        throw new AssertionError("no menu row " + app.getString(titleId));
    }

    /**
     * The button starts the picker for a result, and the test then feeds back RESULT_OK with the
     * chosen hex colour, as the picker would on return.
     */
    private void pickColor(Activity activity, int buttonId, String color) {
        activity.findViewById(buttonId).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(VegaStarColorPickerResultConst.HEX_HTML, color));
    }

    /**
     * Runs every task already posted to the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
