/*
 * Carries what is needed to draw one background: the cover pack and image to use, the resolved
 * image URI or drawable id, and colours, and it can be passed in a Parcel. The constructor checks
 * the requested cover id against the pack size, or against the built-in range 1..47, and may
 * replace it with a random one. ImageSelectorHelper fills in imageUri and resourceId after
 * construction. Parcelling keeps every field except resourceId.
 */
package earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper;

import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import earth.rasull.forestgrass.util.RandomUtil;
import earth.rasull.forestgrass.util.ValidateUtil;

public class BackgroundData implements Parcelable {

    public static final Parcelable.Creator<BackgroundData> CREATOR
            = new Parcelable.Creator<BackgroundData>() {
        public BackgroundData createFromParcel(Parcel in) {
            return new BackgroundData(in);
        }

        public BackgroundData[] newArray(int size) {
            return new BackgroundData[size];
        }
    };

    // --- values for save ---
    public String orientation = "";
    public String coverPackDir = "";
    public int coverPackImagesAmount = 0;

    public int coverPackId = 0;
    public int coverId = 0;

    // --- calculated values ---
    public Uri imageUri = null;
    public int coverType = 0;

    public int backgroundColor = Color.parseColor("#FFFFFFFF");
    public int backgroundAlpha = 1;
    public int fontColor = Color.parseColor("#000000");
    /**
     * Id of a drawable to draw instead of imageUri, where 0 means none. It is not written to the
     * parcel, so an unparcelled copy has 0 here, and drawing then falls back to imageUri.
     */
    public int resourceId = 0;

    // --- create ---

    public BackgroundData(String orientation, int coverPackId,
                          String coverPackDir, int coverPackImagesAmount,
                          int coverId) {
        this.orientation = orientation;
        this.coverPackId = coverPackId;
        this.coverPackDir = coverPackDir;
        this.coverPackImagesAmount = coverPackImagesAmount;

        setCoverId(coverId);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value. An empty or null URI string becomes a null imageUri.
     */
    protected BackgroundData(Parcel in) {
        this.orientation = in.readString();
        this.coverPackDir = in.readString();
        this.coverPackImagesAmount = in.readInt();
        this.coverPackId = in.readInt();
        this.coverId = in.readInt();
        String uri = in.readString();
        this.imageUri = ValidateUtil.isEmpty(uri) ? null : Uri.parse(uri);
        this.coverType = in.readInt();
        this.backgroundColor = in.readInt();
        this.backgroundAlpha = in.readInt();
        this.fontColor = in.readInt();
    }

    // --- logic ---

    @Override
    public String toString() {
        return "BackgroundData{" +
                "orientation='" + orientation + '\'' +
                ", coverPackDir='" + coverPackDir + '\'' +
                ", coverPackImagesAmount=" + coverPackImagesAmount +
                ", coverPackId=" + coverPackId +
                ", coverId=" + coverId +
                ", imageUri=" + imageUri +
                '}';
    }

    /**
     * Reads coverPackId, coverPackImagesAmount and coverPackDir, so the constructor must assign
     * those first. With a pack of 20 images, an id of 25 or 0 is replaced by RandomUtil.nextInt(1,
     * 20), and an id of 7 is kept. If the pack directory is empty, an out-of-range id is kept as
     * passed. Without a pack, ids outside 1..47 are replaced by RandomUtil.nextInt(1, 47).
     */
    private void setCoverId(int coverId) {
        if (coverPackId != 0 && coverPackImagesAmount > 0) {
            // if id is out of the pack range, set random id
            if (coverId < 1 ||
                    coverId > coverPackImagesAmount) {
                if (ValidateUtil.notEmpty(coverPackDir)) {
                    coverId = RandomUtil.nextInt(1, coverPackImagesAmount);
                }
            }
        } else {
            // cover from internal resources
            if (coverId < 1 ||
                    coverId > 47) {
                coverId = RandomUtil.nextInt(1, 47);
            }
        }
        this.coverId = coverId;
    }

    // --- getters ---

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getCoverPackDir() {
        return coverPackDir;
    }

    public void setCoverPackDir(String coverPackDir) {
        this.coverPackDir = coverPackDir;
    }

    public int getCoverPackId() {
        return coverPackId;
    }

    public void setCoverPackId(int coverPackId) {
        this.coverPackId = coverPackId;
    }

    public int getCoverId() {
        return coverId;
    }

    // --- write, read parcels ---
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orientation);
        dest.writeString(this.coverPackDir);
        dest.writeInt(this.coverPackImagesAmount);
        dest.writeInt(this.coverPackId);
        dest.writeInt(this.coverId);
        // A null URI is written as a null string, which the parcel constructor turns back into
        // null.
        dest.writeString(this.imageUri == null ? null : this.imageUri.toString());
        dest.writeInt(this.coverType);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.backgroundAlpha);
        dest.writeInt(this.fontColor);
    }
}
