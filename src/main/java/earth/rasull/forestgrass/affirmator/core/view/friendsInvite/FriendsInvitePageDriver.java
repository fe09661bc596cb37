/*
 * Inflates the friends-invite page, records a page view in analytics, and sends taps on its invite
 * button to the controller.
 */
package earth.rasull.forestgrass.affirmator.core.view.friendsInvite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsHelper;

public class FriendsInvitePageDriver {

    /**
     * Always reports success; no setup is needed before onCreateView.
     */
    public boolean init() {
        return true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friends_invite_page, container, false);

        // A fixed page name is registered each time the view is created, so recreating the view
        // records another page view.
        AnalyticsHelper.registerPage("Страница приглашение друзей");

        view.findViewById(R.id.buttonInviteFb).setOnClickListener(onButtonClick);

        return view;
    }

    View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click only hands off to the controller with a fixed argument; the invite flow
            // itself runs there.
            AffirmatorController.instance().inviteFriends(1);
        }
    };
}
