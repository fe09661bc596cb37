/*
 * Inflates the cover-pack page, registers it with analytics and fills its ListView with a
 * CoverPackListAdapter over the controller model's pack list, plus a page-level notice.
 * onCreateView must run first: it sets rootView and listView, and init and update return false
 * until it has. Every refresh builds a new adapter instead of changing the old one.
 */
package earth.rasull.forestgrass.affirmator.core.view.coverPack;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsHelper;

import java.util.ArrayList;

public class CoverPackPageDriver {
    private View rootView;
    private ListView listView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cover_pack_page_layout, container, false);

        AnalyticsHelper.registerPage("Фоны");

        listView = rootView.findViewById(R.id.listView);
        listView.setLongClickable(false);
        listView.setItemsCanFocus(false);
        showData();

        return rootView;
    }

    /**
     * Returns false before the view exists; otherwise reads the current list, updates the notice,
     * installs a new adapter and returns true.
     */
    private boolean showData() {
        if (listView == null) {
            return false;
        }

        Context context = rootView.getContext();
        ArrayList<CoverPack> coverPackList = AffirmatorController.instance().model().getCoverPackList();
        CoverPackViewHelper.showNotice(rootView.findViewById(R.id.noticeField), context, coverPackList);

        CoverPackListAdapter adapter = new CoverPackListAdapter(rootView.getContext(), coverPackList);
        listView.setAdapter(adapter);

        return true;
    }

    /**
     * Always false, so back handling is left to the caller.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * init and update do the same work; both need onCreateView to have run first.
     */
    public boolean init() {
        if (listView == null) {
            return false;
        }

        return showData();
    }

    public boolean update() {
        if (listView == null) {
            return false;
        }

        return showData();
    }
}
