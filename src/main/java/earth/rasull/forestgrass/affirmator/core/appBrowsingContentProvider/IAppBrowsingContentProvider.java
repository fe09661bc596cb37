/*
 * Supplies the launch intent, a base context and a way to open the phrase groups page.
 */
package earth.rasull.forestgrass.affirmator.core.appBrowsingContentProvider;

import android.content.Context;
import android.content.Intent;

public interface IAppBrowsingContentProvider {

    Intent getIntent();

    Context getBaseContext();

    void openPhrasesGroupsPage();
}
