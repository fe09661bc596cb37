/*
 * Shows AdMob banners using one shared AdRequest built by the static init, which also applies test
 * device ids and starts the Mobile Ads SDK. loadBanner does nothing; showBanner makes the given
 * AdView visible and loads the shared request into it, so init must have run first.
 */
package earth.rasull.forestgrass.util.advert.adMob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.advert.IAdvertDriver;

import java.util.List;

public class AdvertAdMobDriver implements IAdvertDriver {


    private static String LOG_TAG = "AdvertAdMobDriver";

    public static AdRequest request;

    public static void init(Context context, List<String> deviceIds) {
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        // Test device ids are set only when the list passes ValidateUtil.notEmpty; otherwise the
        // default configuration is applied.
        if (ValidateUtil.notEmpty(deviceIds)) {
            builder.setTestDeviceIds(deviceIds);
        }
        MobileAds.setRequestConfiguration(builder.build());
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The request is built immediately, without waiting for the empty initialization callback.
        request = new AdRequest.Builder().build();
    }

    @Override
    public void loadBanner(Context context, int width) {
        //the ad is loaded in showBanner
    }

    @Override
    public void showBanner(Context context, View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            // The view must be an AdView, or this cast throws ClassCastException.
            AdView banner = ((AdView) view);
            banner.loadAd(request);
        }
    }

    @Override
    public void onDestroy() {
        //nothing to do
    }
}
