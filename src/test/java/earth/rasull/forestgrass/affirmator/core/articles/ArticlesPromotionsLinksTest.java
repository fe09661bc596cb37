/*
 * Each test starts through the local start helper, which first resets the static
 * ArticlesModel.openedArticleId, so an article left open in the same process is not reopened. Tabs
 * are chosen by action bar index (0 phrases, 3 articles, 4 and 5 the two promotions), and
 * AppTestHelper.idle then lets the pager create that page's fragment before its views are used.
 * Link tests pass an ACTION_VIEW intent and check which pager page and which group or article the
 * app opened.
 */
package earth.rasull.forestgrass.affirmator.core.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import earth.rasull.forestgrass.affirmator.AppTestHelper;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.articles.model.ArticlesModel;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.affirmator.core.view.PageSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Articles tab, the two promotion tabs and the links the app can be started with. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesPromotionsLinksTest {

    @Test
    public void openArticleFromListAndBack() {
        Affirmator activity = start(new Intent(Intent.ACTION_MAIN));
        activity.getActionBar().setSelectedNavigationItem(3);
        AppTestHelper.idle();
        ListView list = activity.findViewById(R.id.articlesList);
        // One article is shipped in the list.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        assertTrue(activity.findViewById(R.id.articleView).isShown());
        assertEquals("How affirmations work", textOf(activity, R.id.articleTitle));
        // the article's HTML is rendered, not shown as tags
        assertTrue(textOf(activity, R.id.articleContent).startsWith("An affirmation is a short"));

        // Back first closes the open article and hides its view with GONE instead of finishing the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(list.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.articleView).getVisibility());
    }

    @Test
    public void backFromAnArticleKeepsTheListWhenTheTabComesBack() {
        Affirmator activity = start(new Intent(Intent.ACTION_MAIN));
        openFirstArticle(activity);
        activity.onBackPressed();

        // Leaving the articles tab and coming back after a back press must show the list, not
        // reopen the article.
        activity.getActionBar().setSelectedNavigationItem(0);
        AppTestHelper.idle();
        activity.getActionBar().setSelectedNavigationItem(3);
        AppTestHelper.idle();
        assertTrue(activity.findViewById(R.id.articlesList).isShown());
    }

    @Test
    public void afterARecreateBackLeavesTheOpenArticle() {
        // Reset by hand here because this test calls AppTestHelper.start directly rather than the
        // local helper.
        ArticlesModel.openedArticleId = 0;
        ActivityController<Affirmator> controller = AppTestHelper.start(new Intent(Intent.ACTION_MAIN));
        openFirstArticle(controller.get());

        // After the activity is recreated, the open article is shown again and back still returns
        // to the list.
        Affirmator activity = controller.recreate().get();
        AppTestHelper.idle();
        assertTrue(activity.findViewById(R.id.articleView).isShown());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.articlesList).isShown());
    }

    @Test
    public void promotionDownloadButtonsOpenTheirStorePages() {
        Affirmator activity = start(new Intent(Intent.ACTION_MAIN));
        // Each promotion's download button starts an activity whose data is a market details URI
        // for its app.
        assertEquals("market://details?id=earth.rasull.forestgrass.affirmator.pro", clickDownload(activity, 4));
        assertEquals("market://details?id=earth.rasull.forestgrass.mind", clickDownload(activity, 5));
    }

    @Test
    public void groupLinkOpensThatGroup() {
        Affirmator activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://affirmations.example/group/health")));
        // A group link keeps the pager on page 0, and the group's name maps to id 2, shown under
        // the title Health.
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(2, AffirmatorController.instance().model().getOpenedGroupId());
        assertEquals("Health", textOf(activity, R.id.phrasesGroupsTitle));
    }

    @Test
    public void setLinkOpensThatGroup() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://affirmations.example/affirmations/set/self-confidence")));
        // A set link maps its name to a group id the same way: self-confidence gives 3.
        assertEquals(3, AffirmatorController.instance().model().getOpenedGroupId());
    }

    @Test
    public void articleLinkOpensThatArticle() {
        Affirmator activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://affirmations.example/articles/id/37")));
        // An article link switches to page 3 and opens the article whose id is in the path.
        assertEquals(3, pager(activity).getCurrentItem());
        assertTrue(activity.findViewById(R.id.articleView).isShown());
        assertEquals("How affirmations work", textOf(activity, R.id.articleTitle));
    }

    /**
     * Selects the tab and idles so the fragment exists, takes it from the PageSlider adapter,
     * clicks its download button and returns the data of the activity that click started.
     */
    private static String clickDownload(Affirmator activity, int page) {
        activity.getActionBar().setSelectedNavigationItem(page);
        AppTestHelper.idle();
        PageSlider pages = (PageSlider) pager(activity).getAdapter();
        pages.getRegisteredFragment(page).getView().findViewById(R.id.buttonPromoDownload).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    private static void openFirstArticle(Affirmator activity) {
        activity.getActionBar().setSelectedNavigationItem(3);
        AppTestHelper.idle();
        // Clicking row 0 opens the only article.
        shadowOf((ListView) activity.findViewById(R.id.articlesList)).performItemClick(0);
    }

    private static ViewPager pager(Affirmator activity) {
        return activity.findViewById(R.id.affirmator_pages);
    }

    private static String textOf(Affirmator activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clears the static open-article id before each start, as the overview explains.
     */
    private static Affirmator start(Intent intent) {
        ArticlesModel.openedArticleId = 0;
        return AppTestHelper.start(intent).get();
    }
}
