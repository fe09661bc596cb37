/*
 * Banner advert contract: load an advert, show it in a view, then release it.
 */
package earth.rasull.forestgrass.util.advert;

import android.content.Context;
import android.view.View;

public interface IAdvertDriver {

    void onDestroy();

    void loadBanner(Context context, int screenWidth);

    void showBanner(Context context, View bannerView);
}
