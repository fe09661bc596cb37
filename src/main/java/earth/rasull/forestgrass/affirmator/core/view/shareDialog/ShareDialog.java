/*
 * Full-screen activity that sends a phrase to a server and then shares the link the server
 * returns. onCreate reads the phrase, cover and phrase ids from the intent, builds the form and
 * WebView, then posts the data through FileLoader as request 1. A reply with "success" loads the
 * returned link in the WebView and opens the system share chooser with the phrase and link. A
 * reply with "error", or one that is not valid JSON, shows a message in red. The ChromeWebClient
 * calls onPageFinished at progress 100, which hides the progress bar. Callers open the activity
 * through showShareWindow.
 */
package earth.rasull.forestgrass.affirmator.core.view.shareDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import earth.rasull.forestgrass.Settings;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.file.loader.FileLoader;
import earth.rasull.forestgrass.util.file.loader.IFileLoaderListener;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsHelper;
import earth.rasull.forestgrass.util.googleAnalytics.IAnalyticsClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog  extends Activity implements IFileLoaderListener, IWebViewInterface {

    /**
     * The next four fields are copied from the launching intent; coverId and phraseId are 0 when
     * the extra is absent.
     */
    private int coverId;
    private String shareBoxSender;
    private long phraseId;
    private String phrase;
    private String currentLanguage;

    private ProgressBar progressBar;

    private WebView webView;
    private TextView shareStateField;

    /**
     * Set from the server's "shareLink", then loaded in the WebView and added to the shared text.
     */
    private String url;

    View.OnClickListener onCloseButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException unless the Application object implements
        // IAnalyticsClient.
        AnalyticsHelper.init((IAnalyticsClient)this.getApplication());

        Intent intent=getIntent();
        coverId=intent.getIntExtra("coverId",0);
        phraseId =intent.getLongExtra("phraseId",0);
        phrase=intent.getStringExtra("phrase");
        shareBoxSender=intent.getStringExtra("shareBoxSender");

        currentLanguage=getString(R.string.currentLanguage);

        getWindow().setFlags(
             WindowManager.LayoutParams.FLAG_FULLSCREEN,
             WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.share_phrase_dialog);

        setTitle(getString(R.string.shareWithFriends));

        // Must come before the request, because the response callbacks use shareStateField and
        // webView, which initForm assigns.
        initForm();

        sendPhraseToHomeServer();
    }

    private void initForm(){
        // Assigned before showWebViewProgress, which would otherwise dereference a null field.
        progressBar = findViewById(R.id.progressBar2);
        showWebViewProgress();

        initWebView();

        shareStateField = findViewById(R.id.sharePhraseStateField);
        // The {0} placeholder in the string resource is replaced with the site address, and the
        // next call makes that address a link.
        shareStateField.setText(getString(R.string.yourPhraseSendingOnOurSite).replace("{0}","https://app-host.example/"));
        TextViewUtil.setLinkifyMessageView(shareStateField);

        findViewById(R.id.closeButton).setOnClickListener(onCloseButton);
    }

    private void sendPhraseToHomeServer(){
        FileLoader loader=new FileLoader(getBaseContext(),this);
        // The second argument is the request id that onFileLoadingSuccess compares with 1,
        // followed by the method and then alternating names and values.
        loader.execute("https://app-host.example/script/affirmator/affirmatorSharePhrase.php",
                String.valueOf(1),
                "POST",
                "fbAppId",
                Settings.FB_APP_ID,
                "lang",
                currentLanguage,
                "coverId",
                String.valueOf(coverId),
                "phraseId",
                String.valueOf(phraseId),
                "msg",
                phrase,
                "shBoxSender",
                shareBoxSender
        );
    }

    @Override
    public void onFileLoadingSuccess(String result, String unicId) {
        // A non-numeric id throws NumberFormatException here, and ids other than 1 are ignored.
        int unicIdInt=Integer.parseInt(unicId);
        if(unicIdInt==1){
            try {
                JSONObject data = new JSONObject(result);
                // If the reply has neither "success" nor "error", nothing changes and the progress
                // bar stays visible.
                if(data.has("success")) {
                    shareStateField.setText(getString(R.string.yourSharePhraseOnOurSite));
                    // Shown again for the page load and hidden when ChromeWebClient reports 100.
                    showWebViewProgress();
                    url=data.getString("shareLink");
                    loadUrl();
                }else if (data.has("error")) {
                    // Server errors go through the same red-text path as network failures.
                    onFileLoadingFailed(data.getString("error"), String.valueOf(1));
                }
            } catch (JSONException ex) {
                onFileLoadingFailed(getString(R.string.failSharePhrase), String.valueOf(1));
            }
        }
    }

    @Override
    public void onFileLoadingFailed(String message, String unicId) {
        // unicId is not checked, so every failure is shown the same way.
        shareStateField.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.redColorDark1));
        shareStateField.setText(message);
    }

    public void showWebViewProgress() {
        this.progressBar.setVisibility(ProgressBar.VISIBLE);
    }

    public void hideWebViewProgress() {
        this.progressBar.setVisibility(ProgressBar.GONE);
    }

    private void initWebView(){
        webView=findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // enable zoom
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);

        // Only the progress-based client is attached, so a finished page is detected when progress
        // reaches 100.
        webView.setWebChromeClient(new ChromeWebClient(this));
    }

    @Override
    public void onPageFinished(WebView view, String url){
        hideWebViewProgress();
    }

    private void loadUrl() {
        try {
            // The page is requested by POST with the body fromMobileApp=1. A failure is only
            // printed, and the share chooser below still opens.
            webView.postUrl(url, ("fromMobileApp=1").getBytes("UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent shareIntent=new Intent(Intent.ACTION_SEND);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The text is phrase, link, the fromApp string and the app link, separated by spaces, for
        // example "Be calm <link> <fromApp> <app_link>".
        shareIntent.putExtra(Intent.EXTRA_TEXT, phrase + " " + url +" "+getString(R.string.fromApp)+" "+getString(R.string.app_link));
        shareIntent.putExtra(Intent.EXTRA_TITLE,getString(R.string.app_name));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the target app; analytics is recorded right after it
        // starts, whatever the user picks.
        startActivity(Intent.createChooser(shareIntent,"share"));

        AnalyticsHelper.registerSharePhrase(phrase);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Called after super.onBackPressed so the custom slide animations apply to the finishing
        // activity.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    public static void showShareWindow(Context context, int coverId, long phraseId, String phrase) {
        // An empty phrase shows a toast and opens nothing.
        if (ValidateUtil.isEmpty(phrase)) {
            Toast.makeText(context, context.getString(R.string.noPhraseForShare), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, ShareDialog.class);
        // Needed because context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("coverId", coverId);
        intent.putExtra("phraseId", phraseId);
        intent.putExtra("phrase", phrase);
        // This entry point always sends an empty sender value.
        intent.putExtra("shareBoxSender", "");

        context.startActivity(intent);
    }
}
