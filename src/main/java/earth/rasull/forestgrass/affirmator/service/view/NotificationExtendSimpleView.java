/*
 * Renders the expanded simple notification from the 256 layout, with the compact view's
 * text-then-gradient design, so the text still ends up in the fixed grey.
 */
package earth.rasull.forestgrass.affirmator.service.view;

import android.content.Context;
import android.widget.RemoteViews;

import earth.rasull.forestgrass.affirmator.R;

public class NotificationExtendSimpleView extends NotificationCompactView {
	protected int getBackgroundLayoutId(){
		return R.layout.notification_view_color_256;
	}

	protected void designView(Context context, RemoteViews remoteViews) {
		showTextByColor(remoteViews, fontColorWeb);
		drawGradientBackground(remoteViews);
	}
}
