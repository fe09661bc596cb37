/*
 * Picks the page-level notice above the cover-pack list, and shows one only when there is no
 * connection. Offline with an empty list gives the load-when-online message; offline with at least
 * one pack not in LOADED_SUCCESS gives the bad-view message. For example, offline with states
 * [loaded, other], the loop stops at index 1 and shows the bad-view notice. Online, or offline
 * with every pack loaded, hides the field.
 */
package earth.rasull.forestgrass.affirmator.core.view.coverPack;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;
import earth.rasull.forestgrass.util.ConnectionChecker;

import java.util.List;

public class CoverPackViewHelper {
    public static void showNotice(TextView textViewField, Context context, List<CoverPack> coverPackList) {
        String notice = "";

        if (! ConnectionChecker.check(context, false)) {
            if (coverPackList.size() == 0) {
                notice = context.getString(R.string.loadCoverPacksWhenInternet);
            } else {
                boolean someCoverPackHasOtherState = false;
                for (int i = 0; i < coverPackList.size(); i++) {
                    if (coverPackList.get(i).getState() != CoverPackStateConst.LOADED_SUCCESS) {
                        someCoverPackHasOtherState = true;
                        break;
                    }
                }

                if (someCoverPackHasOtherState) {
                    notice = context.getString(R.string.someCoverPackBadView);
                }
            }
        }

        // An empty string means no case applied, so the field is hidden instead of showing blank
        // text.
        if (notice.length() > 0) {
            textViewField.setText(notice);
            textViewField.setVisibility(View.VISIBLE);
        } else {
            textViewField.setVisibility(View.GONE);
        }
    }
}
