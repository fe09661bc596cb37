package earth.rasull.forestgrass.affirmator.service.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Debug;
import android.util.Log;
import android.widget.RemoteViews;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.BackgroundData;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.ImageSelectorHelper;

public class NotificationExtendView extends NotificationCompactView {
	//region Fields
	private static final long SAFETY_MEMORY_BUFFER = 10;

	private int backgroundType;
	private int coverPackId;
	private String coverPackDir;
	private int coverPackImagesAmount;
	private boolean expandedSimple = false;
	//endregion

	//region Init
	@Override
	protected void init(Intent intent) {
		super.init(intent);
		backgroundType = intent.getIntExtra("backgroundType", 0);
		coverPackId = intent.getIntExtra("coverPackId", 0);
		coverPackDir = intent.getStringExtra("coverPackDir");
		coverPackImagesAmount = intent.getIntExtra("coverPackImagesAmount", 0);
	}
	//endregion

	//region Overriden methods
	@Override
	protected int getBackgroundLayoutId() {
		// Type 1 means a plain background color. Any other value, including 0 when the extra is
		// missing, uses the picture layout.
		if(backgroundType == 1)
			return R.layout.notification_view_color_256;
		else
			return R.layout.notification_view;
	}

	@Override
	protected void designView(Context context, RemoteViews remoteViews) {
		// The text is set first. When the picture falls back to a gradient, drawGradientBackground
		// recolors the text grey.
		showTextByColor(remoteViews, fontColorWeb);
		if(backgroundType == 1){
			designWithBackgroundColor(remoteViews);
		}else{
			designWithBackgroundPicture(context, remoteViews);
		}
	}
	//endregion

	//region Protected methods
	/***
	 * Draw a cover from the pack, falling back to a random gradient.
	 */
	protected void designWithBackgroundPicture(Context context, RemoteViews remoteViews){
		// Resets the background image URI before a bitmap or gradient is applied below.
		remoteViews.setImageViewUri(R.id.widgetBackground, Uri.parse(""));

		// The orientation is always "landscape" here, whatever the device orientation.
		BackgroundData backgroundData = ImageSelectorHelper.getImageUri(context, "landscape", coverPackId, coverPackDir, coverPackImagesAmount, 0);
		boolean showed = false;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inScaled = true;

			Bitmap bitmap = null;
			// A resource id takes precedence over the image URI. When neither is set, bitmap stays
			// null and the gradient is drawn.
			if(backgroundData.resourceId > 0){
				bitmap = BitmapFactory.decodeResource(context.getResources(), backgroundData.resourceId, options);
			}else if(backgroundData.imageUri != null){
				String imagePath = backgroundData.imageUri.toString();
				// decodeFile returns null when the file cannot be decoded, which leads to the
				// gradient fallback.
				bitmap =  BitmapFactory.decodeFile(imagePath, options);
			}

			if(bitmap != null){
				remoteViews.setImageViewBitmap(R.id.widgetBackground, bitmap);
				showed = true;
			}
		} catch (Exception e) {
			// Any exception is logged and ends in the gradient fallback, because showed stays
			// false.
			Log.e("ERFAffirmator", e.toString());
		}

		if(!showed)
			drawGradientBackground(remoteViews);
	}
	//endregion

	//region Memory optimizing
	/***
	 * Return the bitmap only if there is enough free memory for it, otherwise null.
	 */
	public static Bitmap getBitmapIfAllowMemory(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap image = BitmapFactory.decodeFile(path, options);

		// The estimate assumes 4 bytes per pixel, then uses integer division to MB. For example,
		// 1920x1080 gives 8,294,400 bytes, which becomes 7 MB.
		int imageMemorySize = options.outHeight * options.outWidth * 32 / 8;
		imageMemorySize = imageMemorySize / (1024 * 1024);

		double freeMemory = availableMemoryMB();
		// 10 MB of free memory is always held back.
		if (imageMemorySize > freeMemory - SAFETY_MEMORY_BUFFER) {
			if (image != null)
				image.recycle();
			return null;
		}

		// The first decode read only the bounds; the bitmap itself is decoded now.
		options.inJustDecodeBounds = false;
		image = BitmapFactory.decodeFile(path, options);
		return image;
	}

	public static double availableMemoryMB() {
		// maxMemory is in bytes and total PSS is in KB, so both are compared in KB. For example,
		// 262144 KB max minus 100000 KB PSS gives about 158.3 MB.
		long max = Runtime.getRuntime().maxMemory() / 1024;
		long total = max;

		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		total -= memoryInfo.getTotalPss();


		return total/1024.0;
	}
	//endregion
}
