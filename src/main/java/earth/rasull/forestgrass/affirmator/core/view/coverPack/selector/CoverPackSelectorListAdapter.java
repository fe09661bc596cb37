/*
 * Binds each cover pack to a row showing its title, a horizontal strip of image previews, an
 * optional state notice and up to three action buttons. Which buttons appear depends on the pack
 * id (0 is the built-in pack), purchase status, load state and the group's current pack. Each
 * button stores the pack id as its tag, and the shared click listeners read that tag. Every
 * listener closes the selector through the controller first and then starts a purchase, a download
 * or a group assignment.
 */
package earth.rasull.forestgrass.affirmator.core.view.coverPack.selector;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.view.coverPack.ImagesListAdapter;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;
import earth.rasull.forestgrass.util.ConnectionChecker;
import earth.rasull.forestgrass.util.ValidateUtil;

import java.util.ArrayList;

public class CoverPackSelectorListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CoverPack> itemsList;
    private int groupId;
    private int currentCoverPackId;

    public CoverPackSelectorListAdapter(Context context, int groupId, int currentCoverPackId, ArrayList<CoverPack> itemsList) {
        this.context = context;
        this.groupId = groupId;
        this.currentCoverPackId = currentCoverPackId;
        this.itemsList = itemsList;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the pack ids, and hasStableIds promises that they stay tied to the same
        // pack, so ids are assumed unique within the list.
        CoverPack item = itemsList.get(position);
        return item.getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every helper below sets visibility in each branch to clear
        // state left by a previous pack.
        if (convertView == null) {
            // The context must be an Activity to get its inflater; any other Context fails at this
            // cast.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.cover_pack_selector_list_item_view, parent, false);
        }

        CoverPack coverPack = (CoverPack) getItem(position);

        TextView titleField = convertView.findViewById(R.id.titleField);
        titleField.setText(coverPack.getTitle());

        showImages(convertView, coverPack);
        showPurchaseButton(convertView, coverPack);
        showDownloadButton(convertView, coverPack);
        showSelectButton(convertView, coverPack);

        TextView stateField = convertView.findViewById(R.id.coverPackStateField);
        // The notice appears only for packs that are not fully loaded and have non-empty notice
        // text; loaded packs never show it.
        if (coverPack.getState() != CoverPackStateConst.LOADED_SUCCESS && !ValidateUtil.isEmpty(coverPack.getNotice())) {
            stateField.setVisibility(View.VISIBLE);
            stateField.setText(coverPack.getNoticeWithOrderInfo(context));
        } else {
            stateField.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void showImages(View convertView, CoverPack coverPack) {
        // Previews are replaced by a no-internet message only for non-built-in packs that are not
        // loaded while there is no connection; the built-in pack and loaded packs always show the
        // grid.
        if (coverPack.getId() > 0 && coverPack.getState() != CoverPackStateConst.LOADED_SUCCESS && !ConnectionChecker.check(context, false)) {
            convertView.findViewById(R.id.gridViewBox).setVisibility(View.GONE);
            convertView.findViewById(R.id.noCoverPackPreviewInternet).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.noCoverPackPreviewInternet).setVisibility(View.GONE);
            convertView.findViewById(R.id.gridViewBox).setVisibility(View.VISIBLE);

            RecyclerView gridView = convertView.findViewById(R.id.gridView);
            // A new layout manager and images adapter are set on every bind, so a recycled row
            // never keeps the previous pack's images.
            gridView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            gridView.setLongClickable(false);
            ImagesListAdapter adapter = new ImagesListAdapter(coverPack, coverPack.getImagesAmount());
            gridView.setAdapter(adapter);
        }
    }

    private void showPurchaseButton(View convertView, CoverPack coverPack) {
        Button purchaseButton = convertView.findViewById(R.id.coverPackPurchaseButton);
        // The built-in pack and packs already bought never offer a purchase.
        if (coverPack.getId() == 0 || coverPack.isPurchased()) {
            purchaseButton.setVisibility(View.GONE);
        } else {
            String priceLocale = coverPack.getPriceLocale();
            // Without a localized price there is nothing to put on the label, so the button stays
            // hidden.
            if (priceLocale == null) {
                purchaseButton.setVisibility(View.GONE);
            } else {
                // The price replaces the {0} placeholder, e.g. a label of "Buy {0}" with price
                // "1.99" becomes "Buy 1.99".
                purchaseButton.setText(context.getString(R.string.buyCoverPack).replace("{0}", priceLocale));
                purchaseButton.setTag(coverPack.getId());
                purchaseButton.setVisibility(View.VISIBLE);
                purchaseButton.setOnClickListener(onPurchaseButtonClick);
            }
        }
    }

    private void showDownloadButton(View convertView, CoverPack coverPack) {
        Button downloadButton = convertView.findViewById(R.id.coverPackDownloadButton);
        // Only purchased, non-built-in packs can be downloaded, and only when readyForDownload
        // also holds.
        if (coverPack.getId() == 0 || !coverPack.isPurchased()) {
            downloadButton.setVisibility(View.GONE);
            return;
        }

        if (coverPack.readyForDownload()) {
            downloadButton.setTag(coverPack.getId());
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(onDownloadButtonClick);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    private void showSelectButton(View convertView, CoverPack coverPack) {
        Button selectButton = convertView.findViewById(R.id.coverPackSelectButton);
        selectButton.setTag(coverPack.getId());
        // The select button is offered for the built-in pack or any fully loaded pack, but never
        // for the group's current pack; with currentCoverPackId 0 the built-in row shows no select
        // button.
        if (coverPack.getId() == 0 || coverPack.getState() == CoverPackStateConst.LOADED_SUCCESS) {
            if (currentCoverPackId != coverPack.getId()) {
                selectButton.setVisibility(View.VISIBLE);
                selectButton.setOnClickListener(onSelectButtonClick);
            } else {
                selectButton.setVisibility(View.GONE);
            }
        } else {
            selectButton.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onPurchaseButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AffirmatorController.instance().closeCoverPackSelector();
            // The tag was set from the int pack id, so it is unboxed back to int here.
            int coverPackId = (int) v.getTag();
            AffirmatorController.instance().purchase(coverPackId);
        }
    };

    private View.OnClickListener onDownloadButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AffirmatorController.instance().closeCoverPackSelector();
            int coverPackId = (int) v.getTag();
            AffirmatorController.instance().coverPackDownload(coverPackId);
        }
    };

    View.OnClickListener onSelectButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AffirmatorController.instance().closeCoverPackSelector();
            int coverPackId = (int) v.getTag();
            // groupId comes from the constructor, so every selection in this list applies to the
            // same group.
            AffirmatorController.instance().setCoverPackIdForGroup(groupId, coverPackId);
        }
    };
}
