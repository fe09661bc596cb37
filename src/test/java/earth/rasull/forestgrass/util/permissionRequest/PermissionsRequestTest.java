/*
 * Checks that when the system says a rationale for READ_PHONE_STATE is due,
 * PermissionsRequest.requireReadPhoneState shows a dialog that carries the activity's window
 * token.
 */
package earth.rasull.forestgrass.util.permissionRequest;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsRequestTest {

    @Test
    public void afterADenialThePhoneStateInformationIsShownInTheActivityWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow package manager reports that a rationale should be shown, as Android does
        // after the user has denied the permission once.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);

        PermissionsRequest.requireReadPhoneState(activity, 1, "needed for the phrases");

        // getLatestDialog gives null if no dialog was shown, so the test then fails with a
        // NullPointerException, not an assertion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a dialog only gets the window token of an activity it is built on
        assertNotNull(dialog.getWindow().getAttributes().token);
    }
}
