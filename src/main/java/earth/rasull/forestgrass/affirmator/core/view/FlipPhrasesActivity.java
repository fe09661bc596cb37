/*
 * Shows one phrase from a notification full-screen over a random background image, and lets the
 * user step through further phrases, share or send the current one, or close the screen. onCreate
 * reads the first PhraseNotifyDescriptor from the launching intent, applies the theme and banner
 * state, then wires the buttons. descriptor always holds the phrase on screen and descriptorNext
 * the one the next button will show. Stepping forward and closing both cancel notifications 1 and
 * 0, and each background change refreshes backgroundData, which share and sendToCommunity read for
 * the cover id.
 */
package earth.rasull.forestgrass.affirmator.core.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import earth.rasull.forestgrass.util.alert.AlertUtil;
import earth.rasull.forestgrass.util.confirm.ConfirmUtil;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsHelper;
import earth.rasull.forestgrass.util.localization.SelectLocaleController;
import earth.rasull.forestgrass.util.share.SendHelper;

public class FlipPhrasesActivity extends Activity
{
    /**
     * The activity itself, set in onCreate; the click listeners and helpers use it, and they only
     * run after onCreate.
     */
    private Context context;
    private ImageView backgroundPanel;
    /**
     * Phrase currently on screen; showNextPhrase replaces it with descriptorNext, and its cover
     * pack fields drive setRandomBackground.
     */
    private PhraseNotifyDescriptor descriptor;
    private PhraseNotifyDescriptor descriptorNext;
    /**
     * Result of the latest setRandomBackground call; share and sendToCommunity read coverPackId
     * and coverId from it, so it must be set before those buttons can be used.
     */
    private BackgroundData backgroundData;
    private BannerHelper bannerHelper = null;

    /**
     * Dispatches on the view's tag, so every view given this listener needs a tag matching a case;
     * a tag with no case does nothing, and a view with no tag would fail on toString.
     */
    View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String message = "";
            switch (view.getTag().toString())
            {
                case "showNextButton":
                    showNextPhrase();
                    break;
                case "playSlideshowButton":
                    // The slideshow button only opens the pro-version dialog: the "{0}"
                    // placeholder in availableOnProVersion is replaced by the slideShow string.
                    message = getString(R.string.availableOnProVersion).replace("{0}", getString(R.string.slideShow));
                    break;
                default:
                    break;
            }
            // Only the slideshow case fills message, so the dialog opens for that tag alone.
            if (message.length() > 0)
            {
                AboutProVersionDialog dialog = new AboutProVersionDialog(context, message);
                dialog.show();
            }
        }
    };
    /**
     * Same tag dispatch as onClick; the three share buttons get this listener only from
     * initShareButtons.
     */
    View.OnClickListener onShareButton = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getTag().toString())
            {
                case "shareButton":
                    share();
                    break;
                case "sendButton":
                    send();
                    break;
                case "sendToCommunityButton":
                    sendToCommunity();
                    break;
                default:
                    break;
            }
        }
    };
    View.OnClickListener onFinishButton = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            closeNotifyAndFinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The banner needs a display height y of at least 600 and fewer than 5 purchased cover
        // packs, and the database is queried only when the first test passes: y=720 with 2 packs
        // shows it, y=720 with 5 packs hides it, and y=480 hides it without a query.
        boolean showBanner = DisplayUtil.getDisplaySize(getWindowManager()).y >= 600;
        if (showBanner)
        {
            DBHelper db = new DBHelper(getBaseContext());
            //Show banner if cover pack purchases less than 5
            int coverPackPurchasedAmount = db.getCoverPackPurchasedAmount();
            db.close();
            showBanner = coverPackPurchasedAmount < 5;
        }
        // The helper is created even when the banner stays hidden; showOrHideBanner after
        // setContentView decides visibility, and onDestroy releases the helper.
        bannerHelper = new BannerHelper();
        bannerHelper.initBanner(this, 1);

        super.onCreate(savedInstanceState);
        this.context = this;

        //Google Analytics statistics
        AnalyticsHelper.registerPage("\u0424\u0440\u0430\u0437\u0430 \u043d\u0430 \u0444\u043e\u043d\u0435 + \u0440\u0435\u043a\u043b\u0430\u043c\u0430");

        // Shared alert and confirm dialogs are given localized labels here, which resolve in the
        // locale set up by attachBaseContext.
        AlertUtil.init(getString(R.string.information), getString(R.string.ok));
        ConfirmUtil.init(
                getString(R.string.information),
                getString(R.string.ok),
                getString(R.string.close));

        //Get parameters
        this.descriptor = PhraseNotifyDescriptor.read(getIntent());

        //Activity settings actions
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A stored code of 0 means no theme was chosen, so the manifest theme stays; like
        // requestWindowFeature above, setTheme has to run before setContentView to take effect.
        int currentAppTheme = PreferencesUtil.get(getBaseContext(), "appThemeCode", 0);
        if (currentAppTheme != 0)
            setTheme(currentAppTheme);

        setContentView(R.layout.flip_message_view);

        //Init banner
        bannerHelper.showOrHideBanner(findViewById(R.id.advertContainer), showBanner);

        //Get gui elements references
        this.backgroundPanel = findViewById(R.id.phraseBackground);
        // Needs backgroundPanel and descriptor, both set just above.
        setRandomBackground();

        ((TextView) findViewById(R.id.phraseTextView)).setText(this.descriptor.message);
        // The finish button and the back key both end in closeNotifyAndFinish.
        findViewById(R.id.buttonFinish).setOnClickListener(this.onFinishButton);

        // Share buttons are set up once from the first descriptor; showNextPhrase does not redo
        // this, so their visibility follows the first phrase's phraseId.
        initShareButtons();
        findViewById(R.id.showNextButton).setOnClickListener(this.onClick);
        findViewById(R.id.playSlideshowButton).setOnClickListener(this.onClick);

        // Runs last, after the next button exists in the inflated layout, because it sets that
        // button's visibility.
        initNextPhrase();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context is wrapped before super.attachBaseContext, so every resource lookup in
        // this activity, including the getString calls in onCreate, uses the locale chosen through
        // SelectLocaleController when one is set.
        Context context = SelectLocaleController.setLocaleConfigurationIfNotEmpty(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Init description of next phrase
     */
    private void initNextPhrase()
    {
        this.descriptorNext = PhraseNotifyStack.getNext(this.context);
        // INVISIBLE keeps the button's layout space, unlike the GONE used for the share buttons.
        findViewById(R.id.showNextButton).setVisibility(this.descriptorNext != null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Show next phrase in notification stack
     */
    private void showNextPhrase()
    {
        // With no next phrase the screen stays as it is; initNextPhrase still runs afterwards and
        // refreshes the next button.
        if (this.descriptorNext != null)
        {
            this.descriptor = this.descriptorNext;
            // Cancels notifications 1 and 0 once a further phrase is on screen.
            closeNotify(1);
            ((TextView) findViewById(R.id.phraseTextView)).setText(this.descriptor.message);
            setRandomBackground();
        }
        initNextPhrase();
    }

    /**
     * Close notify
     * @param notifyId identifier of notify
     */
    private void closeNotify(int notifyId)
    {
        // Ids of 0 or below are ignored; a positive id also clears notification 0, so
        // closeNotify(1) cancels 1 and then 0.
        if (notifyId > 0)
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notifyId);//close notify
            notificationManager.cancel(0);//close empty notify
        }
    }

    /**
     * Init share buttons
     */
    private void initShareButtons()
    {
        // The no-connection message is handed to ConnectionChecker before check runs, so any
        // message it shows is localized.
        ConnectionChecker.init(this.context.getResources().getString(R.string.noInternetConnection));
        ConnectionChecker.check(this.context, false);
        // A phraseId of 0 hides all three share buttons. Otherwise the send button is made
        // visible, and all three are wired to onShareButton.
        if (this.descriptor != null && this.descriptor.phraseId != 0)
        {
            this.findViewById(R.id.sendButton).setVisibility(View.VISIBLE);
            this.findViewById(R.id.sendButton).setOnClickListener(this.onShareButton);
            this.findViewById(R.id.shareButton).setOnClickListener(this.onShareButton);
            this.findViewById(R.id.sendToCommunityButton).setOnClickListener(this.onShareButton);
        }
        else
        {
            this.findViewById(R.id.shareButton).setVisibility(View.GONE);
            this.findViewById(R.id.sendButton).setVisibility(View.GONE);
            this.findViewById(R.id.sendToCommunityButton).setVisibility(View.GONE);
        }
    }

    /**
     * Set random background
     */
    private void setRandomBackground()
    {
        // The old image is cleared and garbage collection requested before the next one loads, so
        // the previous bitmap can be released first; System.gc is only a hint to the VM.
        this.backgroundPanel.setImageURI(null);
        System.gc();
        // The orientation of the current display picks between portrait and landscape images.
        String orientation = DisplayUtil.getOrientation(getWindowManager().getDefaultDisplay()) == Configuration.ORIENTATION_PORTRAIT? "portrait": "landscape";
        this.backgroundData = ImageSelectorHelper.getImageUri(
            this.context,
            orientation,
            this.descriptor.coverPackId,
            this.descriptor.coverPackDir,
            this.descriptor.coverPackImagesAmount,
            0);

        // A positive resourceId means a drawable bundled with the app; otherwise the image is
        // loaded from imageUri.
        if (this.backgroundData.resourceId > 0)
            this.backgroundPanel.setImageResource(this.backgroundData.resourceId);
        else
            this.backgroundPanel.setImageURI(this.backgroundData.imageUri);
    }

    /**
     * Share phrase
     */
    private void share()
    {
        // Backgrounds from a cover pack (coverPackId > 0) share a random cover id from
        // RandomUtil.nextInt(1, 47) instead; with coverPackId 0 and coverId 12, the share uses 12.
        int coverId = this.backgroundData.coverPackId > 0? RandomUtil.nextInt(1, 47): this.backgroundData.coverId;
        ShareDialog.showShareWindow(getBaseContext(), coverId, this.descriptor.phraseId, this.descriptor.message);
    }

    /**
     * Send phrase
     */
    private void send()
    {
        // Sends only the message text, with the send and app name strings as labels.
        SendHelper.showSendInterface(
            getBaseContext(),
            getString(R.string.send),
            getString(R.string.app_name),
            this.descriptor.message);
    }

    /**
     * Send to community
     */
    private void sendToCommunity()
    {
        // Passes the whole descriptor and the cover id of the background now shown.
        SendToCommunityHelper.showSendToCommunityWindow(this, this.descriptor, this.backgroundData.coverId, null, null);
    }

    @Override
    protected void onDestroy()
    {
        // Releases the banner helper before the activity is torn down.
        if (bannerHelper != null)
        {
            bannerHelper.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back always closes notifications and finishes, with no confirmation.
        closeNotifyAndFinish();
    }

    /**
     * Close notify and finish activity
     */
    private void closeNotifyAndFinish()
    {
        closeNotify(1);
        this.finish();
    }

    /**
     * Returns DisplayUtil's orientation value, the same one setRandomBackground compares with
     * Configuration.ORIENTATION_PORTRAIT.
     */
    public int getScreenOrientation()
    {
        return DisplayUtil.getOrientation(getWindowManager().getDefaultDisplay());
    }
}
