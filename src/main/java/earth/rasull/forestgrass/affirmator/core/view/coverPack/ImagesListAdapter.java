/*
 * Feeds the horizontal preview strip of one pack, mapping positions 0..N-1 to image numbers 1..N.
 * Each holder picks a source: a pack id of 0 or less uses bundled drawables named
 * preview_cover_<n>; a pack in LOADED_SUCCESS reads landscape/cover_<n>.jpg from its directory;
 * any other pack requests a remote preview through the holder's ImagePreloader. Content is hidden
 * at holder creation and at every bind, so a recycled holder does not show a previous image while
 * the new one loads.
 */
package earth.rasull.forestgrass.affirmator.core.view.coverPack;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;
import earth.rasull.forestgrass.util.imagePreloader.ImagePreloader;

import java.io.File;
import java.util.ArrayList;

public class ImagesListAdapter extends RecyclerView.Adapter<ImagesListAdapter.DataObjectHolder> {
    private CoverPack coverPack;
    private ArrayList<Integer> imageNumbers;

    private int packId = 0;

    /**
     * Each holder has its own ImagePreloader, given both the image and the progress bar.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        private String imageUrl;
        private ImageView image;
        ImagePreloader imagePreloader = new ImagePreloader();
        private ProgressBar progress;

        public DataObjectHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.itemIcon);
            progress = itemView.findViewById(R.id.progressBar);

            hideContent();
        }

        public void hideContent() {
            image.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.INVISIBLE);
        }

        public void setData(CoverPack coverPack, int imageNumber) {
            // The id test comes first: packs with id 0 or less always use bundled resources,
            // whatever their state.
            if (coverPack.getId() > 0) {
                if (coverPack.getState() == CoverPackStateConst.LOADED_SUCCESS) {
                    String landscapeDirPath = coverPack.getDirPath() + File.separator + "landscape"
                            + File.separator + "cover_" + imageNumber + ".jpg";
                    // Drawable.createFromPath returns null when the file cannot be decoded, which
                    // leaves the image empty but still visible.
                    Drawable drawable = Drawable.createFromPath(landscapeDirPath);
                    image.setImageDrawable(drawable);
                    image.setVisibility(View.VISIBLE);
                } else {
                    // The remote path is the base, then the pack id, then the file name; pack 7,
                    // image 3 gives .../7/cover_3.jpg.
                    String urlBase = "https://cover-host.example/images/affirmator/coverPackPreview/";

                    String filename = "cover_" + imageNumber + ".jpg";
                    String url = urlBase + coverPack.getId() + "/" + filename;
                    if (url == null) {
                        hideContent();
                        return;
                    }

                    // 200 is the minimal size passed to the preloader for this preview.
                    int minimalSize = 200;
                    imagePreloader.load(image, progress, url, minimalSize);
                }
            } else {
                // Resolves the bundled drawable by name, so image 2 needs a resource named
                // preview_cover_2.
                image.setImageURI(Uri.parse("android.resource://earth.rasull.forestgrass.affirmator/drawable/preview_cover_" + imageNumber));
                image.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Builds the numbers 1..coverPackSize; a size of 3 gives [1, 2, 3], and 0 or less gives an
     * empty strip.
     */
    public ImagesListAdapter(CoverPack coverPack, int coverPackSize) {
        this.coverPack = coverPack;
        imageNumbers = new ArrayList<>();

        for (int i = 1; i <= coverPackSize; i++) {
            imageNumbers.add(i);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cover_pack_image_list_item_view, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        int imageNumber;

        // Hidden first so a recycled holder clears the previous pack's image before setData
        // decides what to show.
        holder.hideContent();

        if (imageNumbers == null) {
            return;
        }

        imageNumber = imageNumbers.get(position);
        holder.setData(coverPack, imageNumber);
    }

    @Override
    public int getItemCount() {
        // Reports zero items when there is no number list, which matches the early return in
        // onBindViewHolder.
        return (imageNumbers != null) ? imageNumbers.size() : 0;
    }

}
