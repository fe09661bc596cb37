/*
 * Builds the RemoteViews for the phrase notification from intent extras. Each static factory
 * creates a view class, calls init to copy the extras into protected fields, then calls
 * createView, which inflates the layout named by getBackgroundLayoutId and passes it to
 * designView; subclasses override those two methods. showTextByColor switches between two text
 * views with opposite shadows, drawGradientBackground sets a random gradient, and
 * designWithBackgroundColor paints a flat color.
 */
package earth.rasull.forestgrass.affirmator.service.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.ColorUtil;
import earth.rasull.forestgrass.util.RandomUtil;
import earth.rasull.forestgrass.util.ValidateUtil;

/***
 * Display compact notification view.
 *
 */
public class NotificationCompactView {
	//region Fields
	protected static int COLLAPSED_HEIGHT = 64;
	protected static int EXTENDED_HEIGHT = 256;

	/**
	 * Stays 0 until init sets it to 12; showTextByColor passes it to TextView.setTextSize, which
	 * reads the value in scaled pixels.
	 */
	protected int fontSize = 0;
    protected String fontColorWeb = "";
    protected String message = "";
	protected String backgroundColorWeb = "";
	//endregion

	//region Public methods
	/***
	 * Get expanded view.
	 */
	public static RemoteViews getExpandedView(Context context, Intent intent) {
		// init must run before createView: in NotificationExtendView the layout choice depends on
		// backgroundType, which init reads from the intent.
		NotificationCompactView notificationView = new NotificationExtendView();
		notificationView.init(intent);
		return notificationView.createView(context);
	}

	/***
	 * Get expanded simple view.
	 */
	public static RemoteViews getExpandedSimpleView(Context context, Intent intent) {
		NotificationCompactView notificationView = new NotificationExtendSimpleView();
		notificationView.init(intent);
		return notificationView.createView(context);
	}

    /***
     * Get collapsed view.
     */
	public static RemoteViews getCollapsedView(Context context, Intent intent) {
		NotificationCompactView notificationView = new NotificationCompactView();
		notificationView.init(intent);

		return notificationView.createView(context);
	}
	//endregion

	//region Protected methods
	protected void init(Intent intent) {
		fontSize = 12;
		// showTextByColor parses this value with Color.parseColor, so the caller must supply a
		// color string that method accepts, such as "#ff222222".
		fontColorWeb = intent.getStringExtra("fontColor");
		message = intent.getStringExtra("message");
		backgroundColorWeb = intent.getStringExtra("backgroundColor");
	}

	protected RemoteViews createView(Context context) {
		// The package name lets the notification host inflate the layout from this app's
		// resources; subclasses change only the layout id and designView.
		RemoteViews remoteView =  new RemoteViews(context.getPackageName(), getBackgroundLayoutId());
		designView(context, remoteView);
		return  remoteView;
	}

	protected int getBackgroundLayoutId(){
		return R.layout.notification_view_color_64;
	}

	protected void designView(Context context, RemoteViews remoteView) {
		// Order matters: drawGradientBackground ends by calling showTextByColor with the fixed
		// grey "#ff555555", so the final text color and the visible text view come from that grey,
		// not from fontColorWeb.
		showTextByColor(remoteView, fontColorWeb);
		drawGradientBackground(remoteView);
	}

    /***
     * Show the message in the text view whose shadow contrasts with the given font color and hide the other one.
     */
    protected void showTextByColor(RemoteViews remoteViews, String phraseFontColorWeb){
		int fontColor = Color.parseColor(phraseFontColorWeb);
        int layoutToShow;
        if(ColorUtil.isDarkColor(fontColor)){
            layoutToShow = R.id.phraseTextShadowWhite;
            // The other text view is hidden, and the chosen one shown below, since an earlier
            // call may have hidden it.
            remoteViews.setInt(R.id.phraseTextShadowBlack, "setVisibility", View.GONE);
        }else{
            layoutToShow = R.id.phraseTextShadowBlack;
            remoteViews.setInt(R.id.phraseTextShadowWhite, "setVisibility", View.GONE);
        }
        remoteViews.setInt(layoutToShow, "setVisibility", View.VISIBLE);
        remoteViews.setTextColor(layoutToShow, fontColor);
        remoteViews.setFloat(layoutToShow, "setTextSize", fontSize);
        remoteViews.setTextViewText(layoutToShow, message);
    }

	/***
	 * Draw random gradient background and set contrast font.
	 */
	protected void drawGradientBackground(RemoteViews remoteViews) {
		int[] drawables = {R.drawable.gradient_lime_blue, R.drawable.gradient_orange_pink, R.drawable.gradient_pink_blue, R.drawable.gradient_purple_red
		, R.drawable.gradient_red_green};
		// RandomUtil.nextInt(0, 4) picks the array index, and the chosen drawable becomes the
		// image of widgetBackground.
		int id = drawables[RandomUtil.nextInt(0, 4)];
		remoteViews.setImageViewResource(R.id.widgetBackground, id);
		showTextByColor(remoteViews, "#ff555555");
	}

	/***
	 * Apply configured background color.
	 */
	protected void designWithBackgroundColor(RemoteViews remoteViews) {
		// An empty color falls back to opaque white. The alpha byte is also applied as image
		// alpha, so "#80FF0000" sets a red background and calls setImageAlpha with 128. Both calls
		// go through reflection by method name on widgetBackground.
		if (ValidateUtil.isEmpty(backgroundColorWeb))
			backgroundColorWeb = "#FFFFFFFF";
		int backgroundColor = Color.parseColor(backgroundColorWeb);
		int backgroundColorAlpha = Color.alpha(backgroundColor);

		remoteViews.setInt(R.id.widgetBackground, "setBackgroundColor", backgroundColor);
		remoteViews.setInt(R.id.widgetBackground, "setImageAlpha", backgroundColorAlpha);
	}
	//endregion
}
