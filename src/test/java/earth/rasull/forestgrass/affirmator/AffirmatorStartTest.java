package earth.rasull.forestgrass.affirmator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.model.IAffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.model.PhrasesGroup;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AffirmatorStartTest {

    @Test
    public void startFillsTheDatabaseEndsInitAndShowsTheTabs() {
        Affirmator activity = AppTestHelper.start().get();

        assertTrue(AffirmatorController.instance().isInit());
        IAffirmatorModel model = AffirmatorController.instance().model();
        List<String> groups = new ArrayList<>();
        for (PhrasesGroup group : model.getGroups()) {
            groups.add(group.getName());
        }
        assertEquals(List.of("My phrases", "Success", "Health", "Self-confidence"), groups);
        assertEquals(16, ((AffirmatorModelBase) model).getSelectedPhrases().size());

        ActionBar actionBar = activity.getActionBar();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            tabs.add(actionBar.getTabAt(i).getText().toString());
        }
        assertEquals(List.of("Phrases", "Settings", "Cover packs", "Articles", "Affirmations +", "Mind Catcher"), tabs);
    }
}
