/*
 * Binds each CoverPack in a list to one row view: title, a strip of preview images, purchase,
 * download and unload controls, a notice line and a link for messaging about a cancelled order.
 * getView reuses or inflates the row, then each show helper sets the visibility and listener of
 * one control; every branch sets visibility explicitly because a recycled row still carries the
 * previous pack's settings. Clickable controls carry the pack id as their tag, and the four shared
 * listeners read it back and forward it to the AffirmatorController singleton. The context must be
 * an Activity, since getView casts it to get an inflater.
 */
package earth.rasull.forestgrass.affirmator.core.view.coverPack;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;
import earth.rasull.forestgrass.util.ConnectionChecker;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.ValidateUtil;

import java.util.ArrayList;

public class CoverPackListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CoverPack> itemsList;

    /**
     * Shared by all rows; the (Integer) cast works only because every control gets the pack id as
     * its tag before this listener is attached.
     */
    private View.OnClickListener onSendMessageToDeveloperClick = new View.OnClickListener() {
        public void onClick(View v) {
            AffirmatorController.instance().showSendMessageDialog(1, (Integer) v.getTag());
        }
    };

    private View.OnClickListener onPurchaseButtonClick = new View.OnClickListener() {
        public void onClick(View v) {
            AffirmatorController.instance().purchase((Integer) v.getTag());
        }
    };

    private View.OnClickListener onDownloadButtonClick = new View.OnClickListener() {
        public void onClick(View v) {
            AffirmatorController.instance().coverPackDownload((Integer) v.getTag());
        }
    };

    View.OnClickListener onUnloadButtonClick = new View.OnClickListener() {
        public void onClick(View v) {
            AffirmatorController.instance().coverPackUnload((Integer) v.getTag());
        }
    };

    /**
     * The list is kept by reference, so getCount and getView always read its current contents.
     */
    public CoverPackListAdapter(Context context, ArrayList<CoverPack> itemsList) {
        this.context = context;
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
        // With hasStableIds returning true, this id is what the ListView relies on, so pack ids
        // should be unique within the list.
        return itemsList.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null only when the ListView has no row to recycle; otherwise the old row
        // is rebound below.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.cover_pack_list_item_view, parent, false);
        }

        CoverPack coverPack = (CoverPack) getItem(position);
        ((TextView) convertView.findViewById(R.id.titleField)).setText(coverPack.getTitle());

        showImages(convertView, coverPack);

        showPurchaseButton(convertView, coverPack);
        showDownloadButton(convertView, coverPack);
        showUnloadButton(convertView, coverPack);

        TextView noticeField = convertView.findViewById(R.id.coverPackStateField);
        // The notice line is hidden when ValidateUtil reports the notice empty; otherwise it shows
        // the notice text combined with order info.
        if (ValidateUtil.isEmpty(coverPack.getNotice())) {
            noticeField.setVisibility(View.GONE);
        } else {
            noticeField.setVisibility(View.VISIBLE);
            noticeField.setText(coverPack.getNoticeWithOrderInfo(context));
        }

        TextView cancelOrderMessageToDeveloperField = convertView.findViewById(R.id.cancelOrderMessageToDeveloper);
        // Shown only for state 8 with an order id; any other row hides it so a recycled row never
        // keeps a stale link.
        if (coverPack.getState() == 8 && ValidateUtil.notEmpty(coverPack.getOrderId())) {
            TextViewUtil.setUnderline(cancelOrderMessageToDeveloperField);
            cancelOrderMessageToDeveloperField.setText(context.getString(R.string.sendCancelCoverPackPurchaseError));
            cancelOrderMessageToDeveloperField.setTag(coverPack.getId());
            cancelOrderMessageToDeveloperField.setOnClickListener(onSendMessageToDeveloperClick);
            cancelOrderMessageToDeveloperField.setVisibility(View.VISIBLE);
        } else {
            cancelOrderMessageToDeveloperField.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void showImages(View convertView, CoverPack coverPack) {
        // Previews are replaced by the no-internet message only when the pack is not stored
        // locally and there is no connection; a pack in LOADED_SUCCESS renders its images from
        // disk and needs no network.
        if (coverPack.getState() != CoverPackStateConst.LOADED_SUCCESS && ! ConnectionChecker.check(context, false)) {
            convertView.findViewById(R.id.gridViewBox).setVisibility(View.GONE);
            convertView.findViewById(R.id.noCoverPackPreviewInternet).setVisibility(View.VISIBLE);

        } else {

            convertView.findViewById(R.id.noCoverPackPreviewInternet).setVisibility(View.GONE);
            convertView.findViewById(R.id.gridViewBox).setVisibility(View.VISIBLE);

            RecyclerView gridViewField = convertView.findViewById(R.id.gridView);

            // A new horizontal layout manager and a new ImagesListAdapter are created on every
            // bind, sized by the pack's image count.
            LinearLayoutManager imagesListLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            gridViewField.setLayoutManager(imagesListLayoutManager);

            gridViewField.setLongClickable(false);
            ImagesListAdapter imagesListAdapter = new ImagesListAdapter(coverPack, coverPack.getImagesAmount());
            gridViewField.setAdapter(imagesListAdapter);
        }
    }

    private void showPurchaseButton(View convertView, CoverPack coverPack) {
        Button purchaseButtonField = convertView.findViewById(R.id.coverPackPurchaseButton);
        // Purchased packs hide the button, and so do unpurchased packs with no localized price,
        // since there is nothing to show; otherwise every "{0}" in the label is replaced by that
        // price string.
        if (coverPack.isPurchased()) {
            purchaseButtonField.setVisibility(View.GONE);
        } else {
            String priceLocale = coverPack.getPriceLocale();
            if (priceLocale == null) {
                purchaseButtonField.setVisibility(View.GONE);
            } else {
                purchaseButtonField.setText(context.getString(R.string.buyCoverPack).replace("{0}", priceLocale));
                purchaseButtonField.setTag(coverPack.getId());
                purchaseButtonField.setVisibility(View.VISIBLE);
                purchaseButtonField.setOnClickListener(onPurchaseButtonClick);
            }
        }
    }

    private void showDownloadButton(View convertView, CoverPack coverPack) {
        Button downloadButtonField = convertView.findViewById(R.id.coverPackDownloadButton);

        // The download button appears only for a purchased pack that also reports
        // readyForDownload; both other cases hide it.
        if (coverPack.isPurchased()) {
            if (coverPack.readyForDownload()) {
                downloadButtonField.setTag(coverPack.getId());
                downloadButtonField.setVisibility(View.VISIBLE);
                downloadButtonField.setOnClickListener(onDownloadButtonClick);
            } else {
                downloadButtonField.setVisibility(View.GONE);
            }
        } else {
            downloadButtonField.setVisibility(View.GONE);
        }
    }

    private void showUnloadButton(View convertView, CoverPack coverPack) {
        TextView unloadButtonField = convertView.findViewById(R.id.coverPackUnloadButton);
        // Unloading is offered only for a pack in LOADED_SUCCESS, underlined to look like a link.
        if (coverPack.getState() != CoverPackStateConst.LOADED_SUCCESS) {
            unloadButtonField.setVisibility(View.GONE);
        } else {
            TextViewUtil.setUnderline(unloadButtonField);
            unloadButtonField.setTag(coverPack.getId());
            unloadButtonField.setVisibility(View.VISIBLE);
            unloadButtonField.setOnClickListener(onUnloadButtonClick);
        }
    }
}
