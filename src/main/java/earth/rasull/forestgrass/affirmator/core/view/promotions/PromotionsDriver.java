/*
 * Builds a promotion view from the given layout, logs a page view, and opens the store listing for
 * the promoted app id when the download button is tapped. onCreateView must run before any click,
 * because the listener reads the view field it sets.
 */
package earth.rasull.forestgrass.affirmator.core.view.promotions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsHelper;

public class PromotionsDriver {
    private int layoutId;
    private String promoAppId;
    private View view;

    public PromotionsDriver(int layoutId, String promoAppId) {
        this.layoutId = layoutId;
        this.promoAppId = promoAppId;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Kept in a field so the click listener can reach a Context later; the parent is used only
        // for layout parameters.
        view = layoutInflater.inflate(this.layoutId, viewGroup, false);
        AnalyticsHelper.registerPage("рекомендуем приложение: " + this.promoAppId);
        TextView descriptionField = view.findViewById(R.id.descriptionField);
        // Only the pro app id gets a link put into the description's "{1}" placeholder and has its
        // close button hidden.
        if ("earth.rasull.forestgrass.affirmator.pro".equals(promoAppId)) {
            String proAppDescription = viewGroup.getContext().getString(R.string.proAppDescription);
            proAppDescription = proAppDescription.replace("{1}", "https://promo-site.example/affirmations/lang/" + viewGroup.getContext().getString(R.string.currentLanguage));
            descriptionField.setText(proAppDescription);
            view.findViewById(R.id.buttonCloseDialog).setVisibility(View.GONE);
        }
        TextViewUtil.setLinkifyMessageView(descriptionField);
        View button = view.findViewById(R.id.buttonPromoDownload);
        button.setOnClickListener(this.onButtonClick);
        return view;
    }

    View.OnClickListener onButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + promoAppId));
            view.getContext().startActivity(intent);
        }
    };
}
