/*
 * Lets code start an activity, or start one that returns a result under a request code, without
 * holding the Activity itself.
 */
package earth.rasull.forestgrass.util.interfaces;

import android.content.Intent;

@SuppressWarnings("deprecation")
public interface IStartActivityResultInterface {
    void startActivity(Intent intent);
    void startActivityForResult(Intent intent, int requestCode);
}
