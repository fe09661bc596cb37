package earth.rasull.forestgrass.affirmator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.affirmator.core.view.PageSlider;
import earth.rasull.forestgrass.util.PreferencesUtil;
import earth.rasull.forestgrass.util.tutor.TutorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AffirmatorMainScreenTest {

    private static View phrasesPage(Affirmator activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageSlider.PagePhrases) return fragment.getView();
        }
        throw new AssertionError("no phrases page");
    }

    /** Clicks the group row with this title and returns the shown phrases list. */
    private static ListView openGroup(Affirmator activity, String title) {
        ListView groups = phrasesPage(activity).findViewById(R.id.listView);
        for (int i = 0; i < groups.getCount(); i++) {
            if (((TextView) groups.getAdapter().getView(i, null, groups)).getText().toString().equals(title)) {
                groups.performItemClick(null, i, groups.getAdapter().getItemId(i));
            }
        }
        AppTestHelper.idle();
        return phrasesPage(activity).findViewById(R.id.listView);
    }

    private static int selectedInDb(long phraseId) {
        AffirmatorModelBase model = (AffirmatorModelBase) AffirmatorController.instance().model();
        Cursor c = model.getDbHelper().getReadableDatabase()
                .rawQuery("SELECT `selected` FROM `phrases` WHERE `id`=?", new String[]{String.valueOf(phraseId)});
        c.moveToFirst();
        int selected = c.getInt(0);
        c.close();
        return selected;
    }

    @Test
    public void openAGroupSeeItsPhrasesAndGoBack() {
        Affirmator activity = AppTestHelper.start().get();

        ListView phrases = openGroup(activity, "Health");

        assertEquals("Health", ((TextView) phrasesPage(activity).findViewById(R.id.phrasesGroupsTitle)).getText().toString());
        assertEquals(6, phrases.getCount());
        assertEquals("I sleep well and wake up rested.",
                ((CheckedTextView) phrases.getAdapter().getView(0, null, phrases).findViewById(android.R.id.text1)).getText().toString());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNotNull(phrasesPage(activity).findViewById(R.id.flipSelectedPhrases));
        assertEquals(4, ((ListView) phrasesPage(activity).findViewById(R.id.listView)).getCount());
    }

    @Test
    public void tickAndUntickAPhrase() {
        Affirmator activity = AppTestHelper.start().get();
        ListView phrases = openGroup(activity, "Self-confidence");
        // phrase 13 opens the group and is among the 16 selected on first start
        CheckedTextView row = phrases.getChildAt(0).findViewById(android.R.id.text1);
        assertTrue(row.isChecked());

        row.performClick();
        assertFalse(row.isChecked());
        assertEquals(0, selectedInDb(13));

        row.performClick();
        assertTrue(row.isChecked());
        assertEquals(1, selectedInDb(13));
    }

    @Test
    public void chooseAThemeFromTheMenu() {
        Affirmator activity = AppTestHelper.start().get();

        shadowOf(activity).clickMenuItem(R.id.setThemeBlue);

        assertEquals(R.style.BlueAppTheme, PreferencesUtil.get(activity, "appThemeCode", 0));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(Affirmator.class.getName(), restart.getComponent().getClassName());
        Affirmator restarted = Robolectric.buildActivity(Affirmator.class, restart).setup().get();
        AppTestHelper.idle();
        View bar = restarted.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        assertEquals(ContextCompat.getColor(restarted, R.color.blueColorDark1), background.getColor());
    }

    @Test
    public void tutorialStepsShowOnceOnFirstVisitOfPhrasesAndSettings() {
        Affirmator activity = AppTestHelper.start().get();
        Dialog phrasesStep = ShadowDialog.getLatestDialog();
        assertTrue(phrasesStep instanceof TutorDialog && phrasesStep.isShowing());
        assertEquals("Groups of phrases", ((TextView) phrasesStep.findViewById(R.id.titleTutor)).getText().toString());
        phrasesStep.findViewById(R.id.buttonTutorForward).performClick();

        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        AppTestHelper.idle();
        Dialog settingsStep = ShadowDialog.getLatestDialog();
        assertTrue(settingsStep != phrasesStep && settingsStep instanceof TutorDialog);
        assertTrue(((TextView) settingsStep.findViewById(R.id.tutorTextField)).getText().toString().contains("Working hours"));
        settingsStep.findViewById(R.id.buttonTutorForward).performClick();

        Affirmator again = AppTestHelper.start().get();
        again.getActionBar().selectTab(again.getActionBar().getTabAt(1));
        AppTestHelper.idle();
        assertTrue(ShadowDialog.getLatestDialog() == settingsStep);
    }

    @Test
    public void removeAdsWithoutAStoreFailsAndAdsStayOn() {
        Affirmator activity = AppTestHelper.start().get();

        shadowOf(activity).clickMenuItem(R.id.nav_ads_free);
        AppTestHelper.idle();

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.purchaseFail),
                ((TextView) shadowOf(alert).getView()).getText().toString());
        assertTrue(((AffirmatorModelBase) AffirmatorController.instance().model()).isShowAds());
    }
}
