/*
 * Creates one concrete banner driver on each loadBanner call and forwards later show and destroy
 * calls to it. The network choice is a static value shared by all instances and set on the first
 * load. It decides both the driver class and the id of the container view that showBanner looks up
 * under the root view.
 */
package earth.rasull.forestgrass.util.advert;

import android.content.Context;
import android.view.View;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.advert.adMob.AdvertAdMobDriver;
import earth.rasull.forestgrass.util.advert.vegaStar.AdvertVegaStarDriver;

public class AdvertDriver implements IAdvertDriver {

    private static final int NETWORKS_AMOUNT = 2;
    private static final int NETWORK_AD_MOB = 1;
    private static final int NETWORK_VEGA_STAR = 3;

    /**
     * 0 means no network has been chosen yet; init replaces it with NETWORK_AD_MOB, and it keeps
     * that value for the rest of the process.
     */
    private static int selectedNetwork = 0;

    private IAdvertDriver driver = null;
    private int viewId;

    private static void init(String currentLanguage) {
        if (selectedNetwork == 0) {
            selectedNetwork = NETWORK_AD_MOB;

        }
    }

    @Override
    public void loadBanner(Context context, int width) {

        init(context.getString(R.string.currentLanguage));
        if (selectedNetwork != NETWORK_AD_MOB) {
            driver = new AdvertVegaStarDriver();
            viewId = R.id.vegaStarBannerBox;
        } else {
            driver = new AdvertAdMobDriver();
            viewId = R.id.adMobBannerBox;
        }

        driver.loadBanner(context, width);
    }

    @Override
    public void showBanner(Context context, View rootView) {
        // driver exists only between loadBanner and onDestroy, so calling showBanner outside that
        // window does nothing.
        if (driver != null)
            driver.showBanner(context, rootView.findViewById(viewId));
    }

    @Override
    public void onDestroy() {
        if (driver != null) {
            driver.onDestroy();
            driver = null;
        }
    }
}
