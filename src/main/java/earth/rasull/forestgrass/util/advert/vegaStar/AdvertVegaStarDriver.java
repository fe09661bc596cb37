/*
 * Shows an in-house banner whose content is fetched as JSON from a remote service. loadBanner
 * starts an asynchronous FileLoader request, and showBanner inflates the advert layout into the
 * given container. These may finish in either order, so both paths call showData, which fills the
 * views only once both the container and a link are present. onDestroy sets a flag that makes
 * later calls and late responses do nothing.
 */
package earth.rasull.forestgrass.util.advert.vegaStar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.ConnectionChecker;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.advert.IAdvertDriver;
import earth.rasull.forestgrass.util.file.loader.FileLoader;
import earth.rasull.forestgrass.util.file.loader.IFileLoaderListener;
import earth.rasull.forestgrass.util.imagePreloader.ImagePreloader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertVegaStarDriver implements IAdvertDriver, IFileLoaderListener {

    private static String LOG_TAG = "AdvertVegaStarDriver";

    public static AdRequest request;
    private View bannerView;
    private Context context;
    /**
     * Set while a request is in flight so that repeated loadBanner calls don't start another one;
     * either loader callback clears it.
     */
    private boolean wait = false;


    private String message = null;
    private String linkUrl = null;
    private String image = null;
    private String linkText = null;
    private String advertType = null;

    private boolean isDestroyed = false;


    @Override
    public void loadBanner(Context context, int width) {

        if (isDestroyed) return;
        if (wait) {
            return;
        }
        wait = true;
        if (ConnectionChecker.check(context, false)) {
            // The URL ends with a random integer from 0 to 1,000,000, so successive request URLs
            // differ.
            new FileLoader(context, this).execute(
                    "http://advert-service.example/script/modules/advert/service.php?command=getAdvert&source=affirmator&r=" + Math.round(Math.random() * 1000000),
                    String.valueOf(5),
                    "GET");
        }
    }

    @Override
    public void showBanner(Context context, View view) {

        if (isDestroyed) return;
        this.context = context;
        if (view != null) {
            draw(context, (ViewGroup) view);
            showData();
        }
    }

    /**
     * Inflates R.layout.advert and attaches it to the container, which is kept as bannerView so
     * showData can find the child views.
     */
    private void draw(Context context, ViewGroup view) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.advert, view, true);
        bannerView = view;
    }

    private void showData() {
        // linkUrl becomes non-null only after a successful response, so it serves as the marker
        // that data has arrived; until then the container's visibility is left unchanged.
        if (bannerView != null && linkUrl != null) {
            TextView textView = bannerView.findViewById(R.id.message);
            textView.setText(message);


            textView = bannerView.findViewById(R.id.buttonLink);
            textView.setText(linkText);
            TextViewUtil.setUnderline(textView);

            ImageView icon = bannerView.findViewById(R.id.itemIcon);
            new ImagePreloader().load(icon, bannerView.findViewById(R.id.progressBar), image, 80);

            // Clicking anywhere on the container opens linkUrl through the context saved by
            // showBanner.
            bannerView.setOnClickListener(onClick);

            bannerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        bannerView = null;
        context = null;
    }

    @Override
    public void onFileLoadingSuccess(String result, String id) {
        // wait is cleared before the destroyed check, so a response frees the flag even after
        // destruction.
        wait = false;
        if (isDestroyed) return;
        //advert data is received
        Log.i("ERFAffirmator", result);
        try {
            JSONObject json = new JSONObject(result);

            // Fields change only when success is 1; otherwise showData still runs and shows any
            // data kept from an earlier success.
            if (json.has("success") && json.getInt("success") == 1) {

                message = json.getString("message");
                linkUrl = json.getString("link");
                image = json.getString("icon");
                linkText = json.getString("button");
                advertType = json.getString("advertType");
            }

            showData();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFileLoadingFailed(String result, String id) {
        wait = false;
        Log.i("ERFAffirmator", result);
    }


    private static void init(Context context) {
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the activity start from a context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(linkUrl));
            context.startActivity(intent);
        }
    };

}
