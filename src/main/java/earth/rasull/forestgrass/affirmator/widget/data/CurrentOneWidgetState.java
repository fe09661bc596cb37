/*
 * Carries one widget's current display state as a Parcelable so that it can travel as an Intent
 * extra: the widget id, cover id, phrase id and text, and the background. AffirmatorWidget builds
 * it through WidgetData.createWidgetState and puts it under the "widgetData" key of each click
 * PendingIntent. ContextMenuActivity receives it from there.
 */
package earth.rasull.forestgrass.affirmator.widget.data;

import android.os.Parcel;
import android.os.Parcelable;

import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.BackgroundData;

public class CurrentOneWidgetState implements Parcelable {
    private int widgetId;
    private int coverId;
    private long phraseId;
    private String phraseText;
    private BackgroundData backgroundData;

    /**
     * Defaults are zero ids, empty text and no background. WidgetData.createWidgetState fills
     * every field after this.
     */
    protected CurrentOneWidgetState() {
        widgetId = 0;
        coverId = 0;
        phraseId = 0;
        phraseText = "";
        backgroundData = null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int widgetId, int coverId,
     * long phraseId, the String, then the BackgroundData parcelable loaded with its own class
     * loader. Reordering either side would shift every later field.
     */
    protected CurrentOneWidgetState(Parcel in) {
        widgetId = in.readInt();
        coverId = in.readInt();
        phraseId = in.readLong();
        phraseText = in.readString();
        backgroundData = in.readParcelable(BackgroundData.class.getClassLoader());
    }

    /**
     * Parcelable requires this field; getParcelableExtra uses it to rebuild the state through the
     * Parcel constructor above.
     */
    public static final Creator<CurrentOneWidgetState> CREATOR = new Creator<CurrentOneWidgetState>() {
        @Override
        public CurrentOneWidgetState createFromParcel(Parcel in) {
            return new CurrentOneWidgetState(in);
        }

        @Override
        public CurrentOneWidgetState[] newArray(int size) {
            return new CurrentOneWidgetState[size];
        }
    };

    @Override
    public String toString() {
        return "CurrentOneWidgetState{" +
                "widgetId=" + widgetId +
                ", coverId=" + coverId +
                ", phraseId=" + phraseId +
                ", phraseText='" + phraseText + '\'' +
                ", backgroundData=" + backgroundData +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(widgetId);
        parcel.writeInt(coverId);
        parcel.writeLong(phraseId);
        parcel.writeString(phraseText);
        // flags is passed on so that the nested BackgroundData is written with the same parcel
        // flags as its owner.
        parcel.writeParcelable(backgroundData, flags);
    }
    
    //Getters and setters


    public int getWidgetId() {
        return widgetId;
    }

    public long getPhraseId() {
        return phraseId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setPhraseId(long phraseId) {
        this.phraseId = phraseId;
    }

    public int getCoverId() {
        return coverId;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    public String getPhraseText() {
        return phraseText;
    }

    public void setPhraseText(String phraseText) {
        this.phraseText = phraseText;
    }

    public BackgroundData getBackgroundData() {
        return backgroundData;
    }

    public void setBackgroundData(BackgroundData backgroundData) {
        this.backgroundData = backgroundData;
    }
}
