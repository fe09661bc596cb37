/*
 * Implements IFriendsInvite; FriendsInvite creates this class as the driver its showDialog
 * forwards to.
 */
package earth.rasull.forestgrass.util.social.facebook;

import android.app.Activity;

import earth.rasull.forestgrass.util.social.IFriendsInvite;

public class FriendsInviteFacebook implements IFriendsInvite {


    @Override
    public void showDialog(final Activity activity, String contentMessage) {
    }

}
