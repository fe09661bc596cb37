/*
 * Contract for showing an invite dialog with a message from an activity.
 */
package earth.rasull.forestgrass.util.social;

import android.app.Activity;

public interface IFriendsInvite {

    void showDialog(Activity activity, String contentMessage);
}
