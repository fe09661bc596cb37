/*
 * Implements the banner driver contract with empty bodies: loadBanner only calls the static init,
 * which does nothing, and the show, destroy and addListener methods perform no work.
 */
package earth.rasull.forestgrass.util.advert.facebook;

import android.content.Context;
import android.view.View;

import earth.rasull.forestgrass.util.advert.IAdvertDriver;

public class AdvertFacebookDriver implements IAdvertDriver {

    private static void init(Context baseContext) {
    }

    @Override
    public void loadBanner(Context context, int width) {
        init(context);
    }

    @Override
    public void showBanner(Context context, View view) {
    }

    @Override
    public void onDestroy() {
    }

    private void addListener() {
    }
}
