/*
 * Turns WebView load progress into a page-finished callback: when progress reaches 100 it calls
 * the IWebViewInterface it was built with.
 */
package earth.rasull.forestgrass.affirmator.core.view.shareDialog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeWebClient extends WebChromeClient {

  private IWebViewInterface activityInterface;

  public ChromeWebClient(IWebViewInterface activityInterface){
    this.activityInterface = activityInterface;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    // The callback gets an empty URL, because this client only sees a progress value.
    if(newProgress==100) {
      activityInterface.onPageFinished(view,"");
    }
  }
}
