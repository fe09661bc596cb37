/*
 * Shows a full-screen dialog that lists the cover packs from the controller's model plus a
 * built-in pack with id 0, so the user can choose one for a group. The constructor sets the
 * layout, stretches the window, sets the title and then builds the list, so the views exist before
 * initForm looks them up. Row buttons in the list adapter report the user's choice to the
 * controller, and the controller closes the selector. destroy clears the held context and listener
 * before it dismisses the dialog.
 */
package earth.rasull.forestgrass.affirmator.core.view.coverPack.selector;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.view.coverPack.CoverPackViewHelper;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;

import java.util.ArrayList;

public class CoverPackSelectorDialog extends Dialog {

    private Context context;
    private ICoverPackSelectorListener listener;
    private int groupId;
    private int currentCoverPackId;

    public CoverPackSelectorDialog(Context context, int groupId, int currentCoverPackId, ICoverPackSelectorListener listener) {
        super(context);
        this.context = context;
        this.groupId = groupId;
        this.currentCoverPackId = currentCoverPackId;
        this.listener = listener;
        setContentView(R.layout.cover_pack_selector_dialog);
        // The window is resized after setContentView so the dialog fills the screen instead of
        // wrapping its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setTitle(getString(R.string.setCoverPackForGroup));
        initForm();
    }

    private String getString(int resId) {
        return context.getResources().getString(resId);
    }

    private void initForm() {
        ArrayList<CoverPack> coverPackList = AffirmatorController.instance().model().getCoverPackList();

        TextView noticeField = findViewById(R.id.noticeField);
        // The notice is computed before the built-in pack is appended, so it reflects only the
        // packs the model returned.
        CoverPackViewHelper.showNotice(noticeField, context, coverPackList);

        // built-in pack with id 0, always available
        CoverPack baseCoverPack = new CoverPack();
        baseCoverPack.setId(0);
        baseCoverPack.setTitle(getString(R.string.baseCoverPack));
        baseCoverPack.setImagesAmount(47);
        baseCoverPack.setState(CoverPackStateConst.LOADED_SUCCESS);
        // Appending the built-in pack last places it at the bottom of the list, after every pack
        // from the model.
        coverPackList.add(baseCoverPack);

        CoverPackSelectorListAdapter adapter = new CoverPackSelectorListAdapter(context, groupId, currentCoverPackId, coverPackList);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the controller rather than the default dismiss, so closing
        // follows the same path as the row buttons.
        AffirmatorController.instance().closeCoverPackSelector();
    }

    public void destroy() {
        // The references are cleared before dismiss so the dialog no longer holds the context or
        // the listener once it is gone.
        context = null;
        listener = null;

        dismiss();
    }
}
