/*
 * WebViewClient that passes each finished page, with its URL, to an IWebViewInterface.
 */
package earth.rasull.forestgrass.affirmator.core.view.shareDialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebClient extends WebViewClient {

  private IWebViewInterface activityInterface;

  public WebClient(IWebViewInterface activityInterface){
    this.activityInterface = activityInterface;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // Runs after the base handler so the listener sees the finished state.
    activityInterface.onPageFinished(view, url);
  }

}
