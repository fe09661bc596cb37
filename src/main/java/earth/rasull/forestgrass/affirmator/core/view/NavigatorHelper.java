package earth.rasull.forestgrass.affirmator.core.view;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.theme.ThemeDescriptor;

import java.util.HashMap;

/**
 * Connects the action bar tabs to the ViewPager, with one tab per adapter page.
 */
public class NavigatorHelper
{
    private static HashMap<Integer, String> navigationTitleList = null;

    /**
     * The action bar defaults to white when no theme is given. Otherwise the theme's colour
     * resource is resolved for this activity.
     */
    public static void init(final Affirmator affirmator, ViewPager viewPager, PageSlider pageSlider, ThemeDescriptor theme)
    {
        final ActionBar actionBar = affirmator.getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        int actionBarColor = Color.parseColor("#FFFFFF");
        if (theme != null)
        {
            actionBarColor = ContextCompat.getColor(affirmator, theme.getActionBarColor());
        }
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(actionBarColor);

        actionBar.setBackgroundDrawable(colorDrawable);

        // When swiping between different sections, select the corresponding tab. We can also use ActionBar.Tab#select() to do this if we have a reference to the Tab.
        viewPager.setAdapter(pageSlider);
        // A swipe selects the matching tab. Tabs are added in adapter order, so tab index and page
        // index must stay equal.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < pageSlider.getCount(); i++)
        {
            // Create a tab with text corresponding to the page title defined by the adapter. Also specify this Activity object, which implements the TabListener
            // interface, as the callback (listener) for when this tab is selected.
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(pageSlider.getPageTitle(i))
                            .setTabListener(affirmator));
        }
    }

    /**
     * Builds a new map of localized titles keyed by PageSlider aliases. Every alias that
     * PageSlider maps to an index needs an entry here, or that tab's text is empty.
     */
    public static HashMap<String, String> getNavigationTitleList(Context context)
    {
        Resources res = context.getResources();
        HashMap<String, String> navigationTitleList = new HashMap<>();
        navigationTitleList.put(PageSlider.PAGE_PHRASES, res.getString(R.string.phrases_groups));
        navigationTitleList.put(PageSlider.PAGE_SETTINGS, res.getString(R.string.settings_title));
        navigationTitleList.put(PageSlider.PAGE_COVER_PACK, res.getString(R.string.coverPackList));
        navigationTitleList.put(PageSlider.PAGE_FRIENDS_INVITE, res.getString(R.string.friends));
        navigationTitleList.put(PageSlider.PAGE_ARTICLES, res.getString(R.string.articles));
        // The pro page title is the affirmations string with " +" appended.
        navigationTitleList.put(PageSlider.PAGE_PRO_VERSION, res.getString(R.string.affirmations) + " +");
        navigationTitleList.put(PageSlider.PAGE_MINDCATCHER, res.getString(R.string.promoApp1Title));
        navigationTitleList.put(PageSlider.PAGE_PARTNER_PROGRAM, res.getString(R.string.selfDevelopment));
        return navigationTitleList;
    }
}
