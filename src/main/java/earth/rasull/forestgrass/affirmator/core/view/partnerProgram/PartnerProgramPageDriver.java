/*
 * Shows the partner program page in a WebView with a progress bar that stays visible until the web
 * client reports the page has finished loading. onCreateView configures the WebView (JavaScript,
 * DOM storage, zoom without controls, a fixed user agent) and loads the partner page in the app's
 * current language. When the user has navigated away from the partner service's host,
 * onBackPressed reloads the partner page instead of leaving the screen.
 */
package earth.rasull.forestgrass.affirmator.core.view.partnerProgram;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.view.shareDialog.ChromeWebClient;
import earth.rasull.forestgrass.affirmator.core.view.shareDialog.IWebViewInterface;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsHelper;

public class PartnerProgramPageDriver implements IWebViewInterface {

    private ProgressBar progress;
    private WebView webView;

    public boolean init() {
        return true;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.partner_program_page_layout, container, false);

        AnalyticsHelper.registerPage("Страница партнерских программ");

        // The progress bar is kept in a field because it is hidden later by the onPageFinished
        // callback.
        progress = view.findViewById(R.id.progressBar2);
        progress.setVisibility(View.VISIBLE);

        webView = view.findViewById(R.id.partnerProgramView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUserAgentString("Android");
        // Passing this driver to the chrome client is what routes the page-finished notification
        // back to onPageFinished.
        webView.setWebChromeClient(new ChromeWebClient(this));
        // The language code is read from a string resource, so it follows the app's active locale.
        String url = "https://partner-service.example/api/happy-affirmations/app/service/?command=printPartnerPage&lang=" + container.getContext().getString(R.string.currentLanguage);
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Depends on onCreateView having run first, since that is where progress is assigned.
        progress.setVisibility(View.GONE);
    }

    public boolean onBackPressed() {
        // Before onCreateView there is no WebView, so back is not consumed.
        if (webView == null) {
            return false;
        }
        String url = webView.getUrl();
        // A URL that does not contain the partner host means the user followed a link away, so the
        // partner page is loaded again and back is consumed; otherwise false lets the caller
        // handle back.
        if (ValidateUtil.notEmpty(url) && url.indexOf("partner-service.example") == -1) {
            String partnerUrl = "https://partner-service.example/api/happy-affirmations/app/service/?command=printPartnerPage&lang=" + webView.getContext().getString(R.string.currentLanguage);
            webView.loadUrl(partnerUrl);
            return true;
        }

        return false;
    }
}
