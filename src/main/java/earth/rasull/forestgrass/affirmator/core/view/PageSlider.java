/*
 * Supplies the ViewPager's pages: six positions are mapped to string aliases, and getItem creates
 * a fragment for each alias, each fragment delegating its view and actions to a driver object. The
 * adapter also tracks the fragments the pager keeps alive in a SparseArray, adding them in getItem
 * and instantiateItem and removing them in destroyItem. When the pager makes a page primary,
 * setPrimaryItem runs that page's init or list update and may start a tutor step, and
 * onBackPressed forwards the back key to the page at the current index. After destroy drops the
 * adapter's state, onBackPressed only returns false.
 */
package earth.rasull.forestgrass.affirmator.core.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.articles.view.PageArticlesDriver;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.tutor.TutorStepConst;
import earth.rasull.forestgrass.affirmator.core.view.coverPack.CoverPackPageDriver;
import earth.rasull.forestgrass.affirmator.core.view.friendsInvite.FriendsInvitePageDriver;
import earth.rasull.forestgrass.affirmator.core.view.partnerProgram.PartnerProgramPageDriver;
import earth.rasull.forestgrass.affirmator.core.view.phrases.AffirmatorPhrasesDriver;
import earth.rasull.forestgrass.affirmator.core.view.phrases.IAffirmatorPhrasesPanel;
import earth.rasull.forestgrass.affirmator.core.view.promotions.PromotionsDriver;
import earth.rasull.forestgrass.affirmator.core.view.settings.AffirmatorSettingsDriver;
import earth.rasull.forestgrass.affirmator.core.view.settings.IAffirmatorSettingsPanel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PageSlider extends FragmentStatePagerAdapter
{
    public static final String PAGE_PHRASES = "PHRASES";
    public static final String PAGE_SETTINGS = "SETTINGS";
    public static final String PAGE_COVER_PACK = "COVER_PACK";
    public static final String PAGE_FRIENDS_INVITE = "FRIENDS_INVITE";
    public static final String PAGE_ARTICLES = "ARTICLES";
    public static final String PAGE_PRO_VERSION = "PRO_VERSION";
    public static final String PAGE_MINDCATCHER = "MINDCATCHER";
    public static final String PAGE_PARTNER_PROGRAM = "PARTNER_PROGRAM";
    /**
     * Kept for the adapter's lifetime and cleared in destroy.
     */
    FragmentManager fragmentManager;
    private HashMap<String, String> titleList;
    /**
     * Position to live fragment; it holds only pages the pager currently keeps, so a lookup for a
     * page that is off screen and destroyed returns null.
     */
    private SparseArray<Fragment> pages;
    /**
     * -1 until setPrimaryItem first runs; at -1 onBackPressed finds no page and returns false.
     */
    private int currentIndex = -1;
    /**
     * Count reported to the pager through getCount; the constructor sets it to the number of
     * positions it maps.
     */
    private int totalPages = 7;
    /**
     * Position to alias; together with pagesMapAliasIndex it converts both ways between tab
     * positions and page aliases.
     */
    private Map<Integer, String> pagesMapIndexAlias;
    private Map<String, Integer> pagesMapAliasIndex;
    /**
     * Result of the last page init; with currentIndex it decides whether setPrimaryItem runs the
     * page's init again.
     */
    private boolean wasCurrentPageUpdated = false;

    public PageSlider(FragmentManager fm, Context context, HashMap<String, String> titleList)
    {
        super(fm);
        this.fragmentManager = fm;
        this.titleList = titleList;
        this.pages = new SparseArray<Fragment>();
        this.pagesMapIndexAlias = new HashMap<Integer, String>();
        this.pagesMapAliasIndex = new HashMap<String, Integer>();
        // Insertion order here fixes tab order: phrases, settings, cover pack, articles, pro
        // version, mind catcher.
        this.pagesMapIndexAlias.put(0, PAGE_PHRASES);
        this.pagesMapIndexAlias.put(1, PAGE_SETTINGS);
        this.pagesMapIndexAlias.put(2, PAGE_COVER_PACK);
        this.pagesMapIndexAlias.put(3, PAGE_ARTICLES);
        this.pagesMapIndexAlias.put(4, PAGE_PRO_VERSION);
        this.pagesMapIndexAlias.put(5, PAGE_MINDCATCHER);
        // Must match the number of positions mapped above, or the pager would ask for positions
        // without an alias.
        this.totalPages = 6;

        // Builds the reverse map; since each alias above appears once, each maps back to exactly
        // one position.
        Iterator<Integer> indexIterator = this.pagesMapIndexAlias.keySet().iterator();
        while (indexIterator.hasNext())
        {
            Integer index = indexIterator.next();
            this.pagesMapAliasIndex.put(this.pagesMapIndexAlias.get(index), index);
        }
    }

    public int getTotalPagesAmount()
    {
        return this.totalPages;
    }

    /**
     * An alias with no position falls back to 0, the phrases page; for example "FRIENDS_INVITE"
     * returns 0.
     */
    public int getPageIndex(String alias)
    {
        if (this.pagesMapAliasIndex.containsKey(alias))
        {
            return this.pagesMapAliasIndex.get(alias);
        }
        return 0;
    }

    /**
     * A position with no alias falls back to PAGE_PHRASES; for example position 7 yields the
     * phrases alias.
     */
    public String getPageAlias(int index)
    {
        if (this.pagesMapIndexAlias.containsKey(index))
        {
            return this.pagesMapIndexAlias.get(index);
        }
        return PAGE_PHRASES;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        String currentPageAlias = getPageAlias(position);
        // Titles come from the map passed to the constructor; an alias missing there gets an empty
        // title.
        return this.titleList.containsKey(currentPageAlias) ? this.titleList.get(currentPageAlias) : "";
    }

    @Override
    public int getItemPosition(Object object)
    {
        // While fewer fragments are registered than there are pages, POSITION_NONE makes the pager
        // rebuild the item on notifyDataSetChanged; for example 3 live fragments of 6 gives
        // POSITION_NONE, and once all 6 are registered the items stay in place.
        if (pages.size() < this.totalPages)
            return POSITION_NONE;
        else
            return POSITION_UNCHANGED;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Every alias getPageAlias can return has a case below, so an out-of-range position
        // produces a PagePhrases.
        String currentPageAlias = getPageAlias(position);
        Fragment result = null;
        switch (currentPageAlias)
        {
            case PAGE_PHRASES:
                result = new PagePhrases();
                break;
            case PAGE_SETTINGS:
                result = new PageSettings();
                break;
            case PAGE_COVER_PACK:
                result = new PageCoverPack();
                break;
            case PAGE_FRIENDS_INVITE:
                result = new PageFriendsInvite();
                break;
            case PAGE_ARTICLES:
                result = new PageArticles();
                break;
            case PAGE_PRO_VERSION:
                result = new PagePromotionProVersion();
                break;
            case PAGE_MINDCATCHER:
                result = new PagePromotionMindCatcher();
                break;
            case PAGE_PARTNER_PROGRAM:
                result = new PagePartnerProgram();
                break;
        }
        if (result != null)
            this.pages.put(position, result);
        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Fragments the pager restores after a recreation come back here without getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Removed before the pager destroys the fragment, so no reference to a dead page stays
        // registered.
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int index)
    {
        // Returns null for a position the pager does not hold at the moment.
        return pages.get(index);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int index, Object object)
    {
        super.setPrimaryItem(container, index, object);
        Log.d("ERFAffirmator", "setPrimaryItem: " + index);
        // The pager calls setPrimaryItem often, so page init reruns only when the primary position
        // changes or the last init returned false; on position 0, a false from updatePhrasesList
        // means the next call tries again, while a true skips later calls until another page is
        // chosen.
        if (!this.wasCurrentPageUpdated || this.currentIndex != index)
        {
            this.currentIndex = index;
            if (object instanceof PagePhrases)
            {
                // The phrases tutor step is shown only after the list update reports success.
                this.wasCurrentPageUpdated = ((PagePhrases) object).updatePhrasesList();
                if (this.wasCurrentPageUpdated)
                    AffirmatorController.instance().tutorShow(TutorStepConst.ID_PHRASES, false);
            }
            else if (object instanceof PageSettings)
            {
                // Settings init reports success the same way and starts the settings tutor step.
                this.wasCurrentPageUpdated = ((PageSettings) object).init();
                if (this.wasCurrentPageUpdated)
                    AffirmatorController.instance().tutorShow(TutorStepConst.ID_SETTINGS, false);
            }
            else if (object instanceof PageArticles)
            {
                // Other page types only move currentIndex, and wasCurrentPageUpdated keeps its
                // previous value.
                this.wasCurrentPageUpdated = ((PageArticles) object).init();
            }
        }
    }

    @Override
    public int getCount()
    {
        return this.totalPages;
    }

    public boolean onBackPressed()
    {
        // The cast expects every registered fragment to implement IPage; with no page at
        // currentIndex, or after destroy, back is left to the caller.
        IPage currentPage = this.pages != null ? (IPage) this.pages.get(this.currentIndex) : null;
        if (currentPage != null)
            return currentPage.onBackPressed();
        else
            return false;
    }

    public void destroy()
    {
        // After this call onBackPressed still answers false, because it checks pages for null.
        this.pages = null;
        this.currentIndex = -1;
        this.pagesMapIndexAlias = null;
        this.pagesMapAliasIndex = null;
        this.fragmentManager = null;
        this.titleList = null;
        this.wasCurrentPageUpdated = false;
    }

    /**
     * Phrases tab; view, list loading, updates and back handling all go to its
     * AffirmatorPhrasesDriver.
     */
    public static class PagePhrases extends Fragment implements IAffirmatorPhrasesPanel
    {
        private AffirmatorPhrasesDriver driver = new AffirmatorPhrasesDriver();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return driver.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onPhrasesLoaded()
        {
            this.driver.onPhrasesLoaded();
        }

        @Override
        public boolean updatePhrasesList()
        {
            return this.driver.updatePhrasesList();
        }

        @Override
        public boolean onBackPressed()
        {
            return this.driver.onBackPressed();
        }
    }

    /**
     * Partner program page; init and back handling go to its driver.
     */
    public static class PagePartnerProgram extends Fragment implements IAffirmatorSettingsPanel
    {
        private PartnerProgramPageDriver driver = new PartnerProgramPageDriver();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return this.driver.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public boolean init()
        {
            return this.driver.init();
        }

        @Override
        public boolean onBackPressed()
        {
            return this.driver.onBackPressed();
        }
    }

    /**
     * Settings tab; setPrimaryItem calls init on it, and back is never consumed.
     */
    public static class PageSettings extends Fragment implements IAffirmatorSettingsPanel
    {
        private AffirmatorSettingsDriver driver = new AffirmatorSettingsDriver();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return this.driver.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public boolean init()
        {
            return this.driver.init();
        }

        @Override
        public boolean onBackPressed()
        {
            return false;
        }

        @Override
        public void onDestroy()
        {
            // The driver is released before the fragment's own teardown.
            this.driver.destroy();
            super.onDestroy();
        }
    }

    /**
     * Cover pack tab; setPrimaryItem does not call init or update here, unlike the settings page.
     */
    public static class PageCoverPack extends Fragment implements IPage
    {
        private CoverPackPageDriver driver = new CoverPackPageDriver();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return this.driver.onCreateView(inflater, container, savedInstanceState);
        }

        public boolean init()
        {
            return this.driver.init();
        }

        public boolean update()
        {
            return this.driver.update();
        }

        @Override
        public boolean onBackPressed()
        {
            return false;
        }
    }

    /**
     * Friends invite page; init goes to its driver, and back is never consumed.
     */
    public static class PageFriendsInvite extends Fragment implements IPage
    {
        private FriendsInvitePageDriver driver = new FriendsInvitePageDriver();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return this.driver.onCreateView(inflater, container, savedInstanceState);
        }

        public boolean init()
        {
            return this.driver.init();
        }

        @Override
        public boolean onBackPressed()
        {
            return false;
        }
    }

    /**
     * Articles tab; init shows the driver's content, and its return value is the setPrimaryItem
     * result.
     */
    public static class PageArticles extends Fragment implements IPage
    {
        private PageArticlesDriver driver = new PageArticlesDriver();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return this.driver.onCreateView(inflater, container, savedInstanceState);
        }

        public boolean init()
        {
            return this.driver.showContent();
        }

        @Override
        public boolean onBackPressed()
        {
            return this.driver.onBackPressed();
        }
    }

    /**
     * Promotion page whose driver is given its own layout and id string; back is never consumed.
     */
    public static class PagePromotionProVersion extends Fragment implements IPage
    {
        private PromotionsDriver driver = new PromotionsDriver(R.layout.promotion_pro_version_layout, "earth.rasull.forestgrass.affirmator.pro");

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return this.driver.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public boolean onBackPressed()
        {
            return false;
        }
    }

    /**
     * Second promotion page, built the same way with a different layout and id string.
     */
    public static class PagePromotionMindCatcher extends Fragment implements IPage
    {
        private PromotionsDriver driver = new PromotionsDriver(R.layout.promotions_layout, "earth.rasull.forestgrass.mind");

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return this.driver.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public boolean onBackPressed()
        {
            return false;
        }
    }
}
