/*
 * Decides whether a banner fits the window, and drives an advertising driver that loads a banner
 * and shows it in a holder view. initBanner stores the context and placement id, initialises the
 * AdMob layer with the test devices from Settings, and creates the driver. showOrHideBanner and
 * destroy both depend on that driver, so showing before initBanner, or after destroy, reaches a
 * null driver.
 */
package earth.rasull.forestgrass.affirmator.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import earth.rasull.forestgrass.Settings;
import earth.rasull.forestgrass.util.advert.AdvertDriver;
import earth.rasull.forestgrass.util.advert.IAdvertDriver;
import earth.rasull.forestgrass.util.advert.adMob.AdvertAdMobDriver;

public class BannerHelper {

    private Context context = null;
    private IAdvertDriver advertDriver = null;
    private int placementScreenId;

    /**
     * Returns true when the usable window width is at least 600 raw pixels, not dp; a 1080-pixel
     * window with no side insets passes, and a 480-pixel one does not.
     */
    public static boolean canShowByScreenSize(Activity activity) {
        int screenWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // window width without system bars
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            // Side system-bar insets are subtracted even while the bars are hidden, so the result
            // does not change when they appear.
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            screenWidth = windowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }
        if (screenWidth >= 600) {
            return true;
        } else {
            return false;
        }
    }

    public void initBanner(Context context, int placementScreenId) {
        this.context = context;
        this.placementScreenId = placementScreenId;
        AdvertAdMobDriver.init(context, Settings.ADMOB_TEST_DEVICES);
        advertDriver = new AdvertDriver();
    }

    public void showOrHideBanner(View bannerHolder, boolean isShow) {
        setViewVisible(bannerHolder, isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            advertDriver.loadBanner(context, placementScreenId);
            advertDriver.showBanner(context, bannerHolder);
        }
    }

    /**
     * Calls setVisibility only when the value actually changes, so repeated calls with the same
     * state do nothing.
     */
    private void setViewVisible(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public void destroy() {
        if (this.advertDriver != null) {
            this.advertDriver.onDestroy();
            this.advertDriver = null;
        }
        this.context = null;
    }
}
