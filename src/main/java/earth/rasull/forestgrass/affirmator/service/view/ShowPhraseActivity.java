/*
 * Shows one notified phrase full screen over a background picture, with share, send, next-phrase
 * and finish buttons. onCreate reads a PhraseNotifyDescriptor from the launching intent, applies
 * the theme, banner and layout, then loads the background and fetches the next phrase from
 * PhraseNotifyStack. If the descriptor holds an image URI, ImageOpener loads it and reports
 * through onOpen, which accepts the bitmap only for the most recently requested URI. Otherwise, or
 * on failure, a cover is chosen through ImageSelectorHelper. Finishing or moving to the next
 * phrase cancels the app's notifications.
 */
package earth.rasull.forestgrass.affirmator.service.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.aboutProVersionDialog.AboutProVersionDialog;
import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyStack;
import earth.rasull.forestgrass.affirmator.core.shareBox.view.sendToCommunity.SendToCommunityHelper;
import earth.rasull.forestgrass.affirmator.core.util.BannerHelper;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.BackgroundData;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.ImageSelectorHelper;
import earth.rasull.forestgrass.affirmator.core.view.shareDialog.ShareDialog;
import earth.rasull.forestgrass.util.ConnectionChecker;
import earth.rasull.forestgrass.util.DisplayUtil;
import earth.rasull.forestgrass.util.PreferencesUtil;
import earth.rasull.forestgrass.util.RandomUtil;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.alert.AlertUtil;
import earth.rasull.forestgrass.util.confirm.ConfirmUtil;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsHelper;
import earth.rasull.forestgrass.util.googleAnalytics.IAnalyticsClient;
import earth.rasull.forestgrass.util.imageOpener.IImageOpenerListener;
import earth.rasull.forestgrass.util.imageOpener.ImageOpener;
import earth.rasull.forestgrass.util.localization.SelectLocaleController;
import earth.rasull.forestgrass.util.share.SendHelper;

public class ShowPhraseActivity extends Activity implements  IImageOpenerListener {
    /**
     * The load in progress; it is cancelled before a new one starts and in onDestroy.
     */
    private ImageOpener imageOpener;
    private ShowPhraseActivity context;
    private PhraseNotifyDescriptor descriptor;
    /**
     * The phrase to show next; null means none, which hides the next button.
     */
    private PhraseNotifyDescriptor descriptorNext;
    private ImageView backgroundPanel;
    /**
     * Assigned only by showBackgroundFromResource; share and sendToCommunity read it to pick a
     * cover id.
     */
    private BackgroundData backgroundData;
    private int randCoverId = 0;
    private BannerHelper bannerHelper = null;
	/**
	 * The URI of the latest image request; onOpen compares results against it to drop stale ones.
	 */
	private Uri waitOpenImageUri = null;
	/**
	 * Released by clearBackgroundBitmap before each new background and in onDestroy.
	 */
	private Bitmap backgroundBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The banner decision is made before super.onCreate. The database is asked about ads only
        // when the screen size allows a banner, and it is closed right after.
        bannerHelper = new BannerHelper();
        bannerHelper.initBanner(this, 1);
        boolean showBanner = BannerHelper.canShowByScreenSize(this);
        if (showBanner) {
            DBHelper dbHelper = new DBHelper(getBaseContext());
            showBanner = dbHelper.isShowAds();
            dbHelper.close();
        }

        super.onCreate(savedInstanceState);
        context = this;
        AnalyticsHelper.init((IAnalyticsClient) getApplication());
        AnalyticsHelper.registerPage("Фраза на фоне");
        AlertUtil.init(getString(R.string.information), getString(R.string.ok));
        ConfirmUtil.init(getString(R.string.information), getString(R.string.ok), getString(R.string.close));
        // Everything below that reads descriptor (message, image, cover pack, phraseId) depends on
        // this read of the launching intent.
        descriptor = PhraseNotifyDescriptor.read(getIntent());

        // A stored theme id of 0 keeps the default theme; setTheme runs before setContentView so
        // the layout is inflated with it.
        int themeId = PreferencesUtil.get(context, "appThemeCode", 0);
        if (themeId != 0)
            this.setTheme(themeId);

        // The fullscreen flag is set before setContentView, and the action bar is hidden if
        // present, so the phrase fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.service_message_view);

        ActionBar ab = getActionBar();
        if (ab != null)
            ab.hide();

        bannerHelper.showOrHideBanner(this.findViewById(R.id.advertContainer), showBanner);

        backgroundPanel = findViewById(R.id.phraseBackground);
        // backgroundPanel must be assigned first, because both background paths write into it.
        setRandomBackground();

        TextView messageTextView = findViewById(R.id.phraseTextView);
        messageTextView.setText(descriptor.message);

        findViewById(R.id.buttonFinish).setOnClickListener(onFinishButton);

        initShareButton();

        findViewById(R.id.showNextButton).setOnClickListener(onButtonClick);
        findViewById(R.id.playSlideshowButton).setOnClickListener(onButtonClick);

        initNextPhrase();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen by SelectLocaleController before any
        // resources are read.
        super.attachBaseContext(SelectLocaleController.setLocaleConfigurationIfNotEmpty(newBase));
    }

    /***
     * Init next phrase. Show or hide next button.
     */
    private void initNextPhrase() {
        descriptorNext = PhraseNotifyStack.getNext(context);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // no next phrase exists.
        findViewById(R.id.showNextButton).setVisibility(descriptorNext != null ? View.VISIBLE : View.INVISIBLE);
    }

    /***
     * Show next phrase and load new background.
     * Update next button by availability.
     */
    private void showNextPhrase() {
        if (descriptorNext != null) {
            this.descriptor = descriptorNext;
            // Moving on cancels notification 1 and, through closeNotify, id 0; afterwards
            // initNextPhrase fetches a fresh next phrase whether or not one was shown.
            int notifyId = 1;
            closeNotify(notifyId);
            TextView messageTextView = findViewById(R.id.phraseTextView);
            messageTextView.setText(descriptor.message);
            setRandomBackground();
	        AnalyticsHelper.registerShowNextPhrase(this.descriptor.message);
        }
        initNextPhrase();
    }

    View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatch is by the view's tag, so the layout tags must equal these strings; a tag
            // matching no case does nothing.
            switch (view.getTag().toString()) {
                case "showNextButton":
                    showNextPhrase();
                    break;

                case "playSlideshowButton":
                    // The "{0}" placeholder in the pro-version text is replaced with the slideshow
                    // name.
                    String message = getString(R.string.availableOnProVersion).replace("{0}", getString(R.string.slideShow));
                    new AboutProVersionDialog(context, message).show();
                    break;

            }
        }
    };

    /***
     * Init share buttons and set handlers.
     */
    private void initShareButton() {
        // The checker is given its no-connection message before check is called.
        ConnectionChecker.init(context.getResources().getString(R.string.noInternetConnection));
        boolean existNetwork = ConnectionChecker.check(context, false);

        // Sharing needs a stored phrase (a nonzero id) and a network connection. Otherwise all
        // three share buttons are hidden. Only sendButton is made visible here; all three are wired.
        if (descriptor.phraseId != 0 && existNetwork) {
            findViewById(R.id.sendButton).setVisibility(View.VISIBLE);
            findViewById(R.id.sendButton).setOnClickListener(onShareButton);
            findViewById(R.id.shareButton).setOnClickListener(onShareButton);
            findViewById(R.id.sendToCommunityButton).setOnClickListener(onShareButton);
        } else {
            findViewById(R.id.sendButton).setVisibility(View.GONE);
            findViewById(R.id.shareButton).setVisibility(View.GONE);
            findViewById(R.id.sendToCommunityButton).setVisibility(View.GONE);
        }
    }

    View.OnClickListener onShareButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatch by tag, as in onButtonClick; the three share buttons share this listener.
            switch (view.getTag().toString()) {
                case "shareButton":
                    share();
                    break;
                case "sendButton":
                    send();
                    break;
                case "sendToCommunityButton":
                    sendToCommunity();
                    break;
            }
        }
    };

    View.OnClickListener onFinishButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeNotifyAndFinish();
        }
    };

    /***
     * Set random background or show cover from pack
     */
    private void setRandomBackground() {
    	// The previous bitmap is released before anything new is loaded.
    	clearBackgroundBitmap();

	    pickRandCoverId();
	    boolean opened = false;
	    try {
		    if (!ValidateUtil.isEmpty(descriptor.image)) {
			    this.waitOpenImageUri = Uri.parse(descriptor.image);
			    opened = true;

			    // The target size is the display size divided by scaled density, with density
			    // clamped to at least 1 so the size never grows: 1080x1920 at density 3 asks for
			    // 360x640.
			    Point size = DisplayUtil.getDisplaySize(getWindowManager());
			    float scaleDensity = DisplayUtil.getDisplayScaledDensity(getWindowManager());
			    scaleDensity = scaleDensity >= 1 ? scaleDensity : 1;
			    // Any earlier load is cancelled so its result cannot overwrite this one.
			    clearImageOpener();
			    imageOpener = new ImageOpener(this, waitOpenImageUri, getScreenOrientation(), (int)(size.x / scaleDensity), (int)(size.y / scaleDensity));
			    imageOpener.execute(this, waitOpenImageUri);
		    }
	    } catch (Exception ex) {
	        Log.e("ERFAffirmator", ex.getMessage());
	    }
	    // Without an image URI, or if an exception is thrown before opened is set, the cover pack
	    // background is shown.
	    if(!opened) {
		    showBackgroundFromResource();
	    }
    }

	private void clearImageOpener(){
		if(imageOpener != null){
			imageOpener.cancel(true);
			imageOpener = null;
		}
	}

	private void showBackgroundFromResource(){
		// The old image is cleared and a collection requested before a new cover is decoded.
		backgroundPanel.setImageURI(null);
		System.gc();
		int screenOrientation = DisplayUtil.getOrientation(getWindowManager().getDefaultDisplay());
		// Any orientation other than portrait is treated as landscape when choosing the cover.
		String screenOrientationString = screenOrientation ==Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
		backgroundData = ImageSelectorHelper.getImageUri(context, screenOrientationString, descriptor.coverPackId, descriptor.coverPackDir, descriptor.coverPackImagesAmount, 0);
		ImageSelectorHelper.setImageView(context, backgroundData, this.backgroundPanel);
	}

    @Override
    protected void onDestroy() {
        // Releases the banner, cancels any pending image load and recycles the bitmap before the
        // activity goes away.
        bannerHelper.destroy();
        clearImageOpener();
		clearBackgroundBitmap();
        super.onDestroy();
    }

    /***
     * Run share dialog.
     */
    private void share() {
        // With a cover pack in use (coverPackId > 0), a random cover id from RandomUtil.nextInt(1,
        // 47) is shared; otherwise the cover actually shown is shared.
        int coverId = backgroundData.coverPackId > 0 ? RandomUtil.nextInt(1, 47) : backgroundData.coverId;
        ShareDialog.showShareWindow(getBaseContext(), coverId, descriptor.phraseId, descriptor.message);
    }

    /***
     * Run send affirmation dialog.
     */
    private void send() {
        SendHelper.showSendInterface(getBaseContext(), getString(R.string.send), getString(R.string.app_name), descriptor.message);
    }

    private void sendToCommunity() {
        // Same rule as share, but a null backgroundData also falls back to a random cover id,
        // which happens when the background came from an image URI.
        int coverId = (backgroundData != null && backgroundData.coverPackId <= 0) ? backgroundData.coverId : RandomUtil.nextInt(1, 47);
        SendToCommunityHelper.showSendToCommunityWindow(this, descriptor, coverId, null, null);
    }

    @Override
    public void onBackPressed() {
        closeNotifyAndFinish();
    }

    /***
     * Close notification and finish activity.
     */
    private void closeNotifyAndFinish() {
        // Notification id 1 is cancelled; closeNotify also cancels id 0.
        int notifyId = 1;
        closeNotify(notifyId);
        finish();
    }

    /***
     * Close notification by notifyId.
     */
    private void closeNotify(int notifyId) {
        // Non-positive ids cancel nothing; a positive id cancels that notification and id 0.
        if (notifyId > 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notifyId);
            notificationManager.cancel(0);
        }
    }

    /**
     * The orientation constant is passed to ImageOpener along with the target size.
     */
    public int getScreenOrientation() {
        return DisplayUtil.getOrientation(getWindowManager().getDefaultDisplay());
    }

	@Override
	public void onOpen(Bitmap bitmap, Uri uri) {
		// The load has finished, so its reference is dropped.
		clearImageOpener();
		// Only a non-null bitmap whose URI equals the latest request is shown, so a late result
		// for an earlier phrase is ignored.
		if(bitmap != null && uri != null && this.waitOpenImageUri != null && uri.compareTo(this.waitOpenImageUri) == 0) {
			try {
				clearBackgroundBitmap();
				backgroundPanel.setImageBitmap(bitmap);
				return;
			} catch (Exception ex) {
				Log.e("ERFAffirmator", ex.getMessage() + " " + ex.toString());
			}
		}
		// Reached on a null bitmap, a mismatched URI or an exception; the cover pack background is
		// shown instead.
		showBackgroundFromResource();
	}

	private void clearBackgroundBitmap(){
		// The field is set to null after recycling, so repeated calls do nothing.
		if(backgroundBitmap != null){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	private void pickRandCoverId(){

		// Picks a new random cover id from RandomUtil.nextInt(1, 47) for each new background.
		randCoverId = RandomUtil.nextInt(1, 47);
	}
}
