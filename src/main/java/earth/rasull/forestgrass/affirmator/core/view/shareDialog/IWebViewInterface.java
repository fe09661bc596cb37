/*
 * Callback through which the web clients report a finished page.
 */
package earth.rasull.forestgrass.affirmator.core.view.shareDialog;

import android.webkit.WebView;

public interface IWebViewInterface {

  void onPageFinished(WebView view, String url);
  
}
