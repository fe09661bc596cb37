/*
 * Robolectric tests of starting the app. With a saved language, the start fills the database, ends
 * the controller's init and builds six tabs. Without one, the activity shows a language picker
 * with no tabs and no menu, and saving a choice restarts into the main screen, which then asks for
 * notification permission. One test checks that writing user settings back keeps the stored
 * language.
 */
package earth.rasull.forestgrass.affirmator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.widget.RadioButton;

import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.model.IAffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.model.PhrasesGroup;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AffirmatorStartTest {

    @Test
    public void startFillsTheDatabaseEndsInitAndShowsTheTabs() {
        Affirmator activity = AppTestHelper.start().get();

        // AppTestHelper.start only returns once init has ended, so this checks that the flag stays
        // set afterwards.
        assertTrue(AffirmatorController.instance().isInit());
        IAffirmatorModel model = AffirmatorController.instance().model();
        List<String> groups = new ArrayList<>();
        for (PhrasesGroup group : model.getGroups()) {
            groups.add(group.getName());
        }
        // the content update at start may add the server's groups after these
        assertEquals(List.of("My phrases", "Success", "Health", "Self-confidence"), groups.subList(0, 4));
        // Sixteen phrases are marked selected when the database is first filled.
        assertEquals(16, ((AffirmatorModelBase) model).getSelectedPhrases().size());

        ActionBar actionBar = activity.getActionBar();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            tabs.add(actionBar.getTabAt(i).getText().toString());
        }
        // The tab order matters to other tests, which choose pages by index: 1 is Settings, 3
        // Articles, 4 and 5 the promotions.
        assertEquals(List.of("Phrases", "Settings", "Cover packs", "Articles", "Affirmations +", "Mind Catcher"), tabs);
    }

    @Test
    public void thePickerOffersNoMenu() {
        AppTestHelper.resetController();
        // No language is saved in this test, so the activity comes up as the language picker.
        Affirmator picker = Robolectric.buildActivity(Affirmator.class).setup().get();
        // "Remove ads" here would reach a controller that has no activity yet
        assertFalse(AppTestHelper.clickOptionsItem(picker, R.id.nav_ads_free));
    }

    @Test
    public void firstStartWithoutALanguageShowsThePickerAndSavingRestartsIntoTheMainScreenThatAsksForNotifications() {
        AppTestHelper.resetController();
        Affirmator picker = Robolectric.buildActivity(Affirmator.class).setup().get();
        assertNotNull(picker.findViewById(R.id.languageSelectorLayout));
        assertEquals(0, picker.getActionBar().getTabCount());
        assertFalse(AffirmatorController.instance().isInit());
        // No permission request is made until the main screen starts.
        assertNull(shadowOf(picker).getLastRequestedPermission());

        ((RadioButton) picker.findViewById(R.id.lang_en)).setChecked(true);
        picker.findViewById(R.id.buttonSaveLanguage).performClick();

        assertEquals("en", PreferencesUtil.get(picker, "lang", ""));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Affirmator.class.getName(), restart.getComponent().getClassName());
        Affirmator main = Robolectric.buildActivity(Affirmator.class, restart).setup().get();
        // This start does not go through AppTestHelper.start, so init is waited for here;
        // POST_NOTIFICATIONS was never granted in this test, so the main screen requests it.
        AppTestHelper.idleUntilInit();
        assertEquals(6, main.getActionBar().getTabCount());
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals("en", ((AffirmatorModel) AffirmatorController.instance().model()).getCurrentLanguage());
    }

    @Test
    public void savingUserSettingsKeepsTheStoredLanguage() {
        AppTestHelper.start();
        DBHelper dbHelper = ((AffirmatorModelBase) AffirmatorController.instance().model()).getDbHelper();

        // Writes back the settings just read; the language read afterwards must still be the saved
        // en.
        assertTrue(dbHelper.setUserSettings(dbHelper.getUserSettings()));

        assertEquals("en", dbHelper.initDefaultLanguage());
    }
}
