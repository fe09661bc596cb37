/*
 * Implements IFriendsInvite by handing showDialog to a driver object. The constructor stores
 * invitePlatform and always builds a FriendsInviteFacebook as that driver.
 */
package earth.rasull.forestgrass.util.social;

import android.app.Activity;

import earth.rasull.forestgrass.util.social.facebook.FriendsInviteFacebook;

public class FriendsInvite implements IFriendsInvite {

    private IFriendsInvite driver;
    private int invitePlatform;

    public FriendsInvite(int invitePlatform) {
        this.invitePlatform = invitePlatform;
        this.driver = new FriendsInviteFacebook();
    }

    @Override
    public void showDialog(Activity activity, String contentMessage) {
        // The activity and message are passed through unchanged.
        this.driver.showDialog(activity, contentMessage);
    }
}
