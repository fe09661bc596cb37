/*
 * Drives app start-up against the server whose directory the stubServer.home system property
 * names, and checks what the content update leaves in the groups list. The first test polls until
 * the controller reports it is initialised, then opens a group that only the server provides and
 * reads its phrases. The second test feeds the model a group list without an alias and checks that
 * no database transaction is left open after the JSONException. The third test creates an empty
 * "down" file in the server directory and checks that start-up still completes with the groups the
 * app already has.
 */
package earth.rasull.forestgrass.affirmator.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import earth.rasull.forestgrass.affirmator.AppTestHelper;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.affirmator.core.view.PageSlider;
import earth.rasull.forestgrass.util.PreferencesUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content update that each app start runs against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {

    /**
     * Returns the list view of the phrases page found among the activity's fragments, and throws
     * AssertionError when no PagePhrases fragment is attached.
     */
    private static ListView groupsList(Affirmator activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageSlider.PagePhrases) return fragment.getView().findViewById(R.id.listView);
        }
        throw new AssertionError("no phrases page");
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row through the adapter with no recycled view and reads its
            // android.R.id.text1, so the result follows adapter order, including rows that are not
            // on screen.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aGroupOnlyTheServerHasReachesTheGroupsListWithItsPhrases() throws Exception {
        // Sets the language to English, because the group and phrase texts compared below are
        // English.
        PreferencesUtil.save(RuntimeEnvironment.getApplication(), "lang", "en");
        AppTestHelper.resetController();
        // setup() runs the activity through its lifecycle, which starts the content update; the
        // loop below polls isInit() until it finishes.
        Affirmator activity = Robolectric.buildActivity(Affirmator.class).setup().get();
        // The main looper's clock runs slower than real time here, so the 4 s limit does not end
        // the update before the server has answered.
        for (int i = 0; i < 600 && !AffirmatorController.instance().isInit(); i++) {
            // Each pass sleeps 50 ms of real time but advances the looper only 10 ms, so 600
            // passes allow about 30 s of real time and 6 s of looper time.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        AppTestHelper.idle();

        ListView groups = groupsList(activity);
        int row = texts(groups).indexOf("Evening calm (from the server)");
        // If the server group is missing, the failure message shows the list's current texts.
        assertTrue(texts(groups).toString(), row >= 0);
        // Clicking the row with its adapter id opens the group; groupsList is called again
        // afterwards and must show exactly these three phrases in this order.
        groups.performItemClick(null, row, groups.getAdapter().getItemId(row));
        AppTestHelper.idle();
        assertEquals(List.of("I end the day in peace.", "I let go of what I cannot change today.",
                "My evening belongs to rest and gratitude."), texts(groupsList(activity)));
    }

    @Test
    public void aGroupListWithoutAnAliasFailsAndLeavesNoTransactionOpen() {
        AppTestHelper.start();
        AffirmatorModel model = (AffirmatorModel) AffirmatorController.instance().model();
        // The group has an id and a title but no alias, so the fill throws JSONException.
        assertThrows(JSONException.class, () -> model.fillGroupListDataFromFile(
                new JSONObject("{\"groups\":[{\"id\":50,\"title\":\"Morning\"}]}")));
        // A fill that failed partway and left its transaction open would still show
        // inTransaction() as true here.
        assertFalse(model.getDbHelper().getWritableDatabase().inTransaction());
    }

    @Test
    public void withTheServerDownTheAppStillStarts() throws Exception {
        Path down = Path.of(System.getProperty("stubServer.home"), "down");
        // The finally block deletes this file so that later tests find the server up.
        Files.write(down, new byte[0]);
        try {
            Affirmator activity = AppTestHelper.start().get();

            // Start-up must still reach the initialised state, and the list must hold a group the
            // app has without the server but not the server-only one.
            assertTrue(AffirmatorController.instance().isInit());
            List<String> groups = texts(groupsList(activity));
            assertTrue(groups.toString(), groups.contains("Health"));
            assertFalse(groups.contains("Evening calm (from the server)"));
        } finally {
            Files.delete(down);
        }
    }
}
