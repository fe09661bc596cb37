/*
 * Carries the data for one phrase notification and moves it through an Intent as extras under
 * fixed string keys. write puts each field under its key, and read takes the same keys back, so
 * the key names and the long type of phraseId must match on both sides. When an extra is missing,
 * read leaves numbers at 0 and strings at null.
 */
package earth.rasull.forestgrass.affirmator.core.model;

import android.content.Intent;

public class PhraseNotifyDescriptor {

    public String title;
    public String message;
    public String image;
    public long phraseId;
    public int groupId = 0;
    public int coverPackId = 0;
    public int coverPackImagesAmount = 0;
    /**
     * Starts as "", but read() replaces it with getStringExtra, which gives null when the extra is
     * absent.
     */
    public String coverPackDir = "";

    public PhraseNotifyDescriptor() {
    }

    public static PhraseNotifyDescriptor read(Intent intent){
        PhraseNotifyDescriptor descriptor = new PhraseNotifyDescriptor();

        descriptor.title = intent.getStringExtra("title");
        descriptor.message = intent.getStringExtra("message");
        // Android's getLongExtra returns the default 0 when the key holds an int, which is why
        // both writers store phraseId as a long.
        descriptor.phraseId = intent.getLongExtra("phraseId", 0);
        descriptor.image = intent.getStringExtra("image");
        descriptor.groupId = intent.getIntExtra("groupId", 0);
        descriptor.coverPackId = intent.getIntExtra("coverPackId", 0);
        descriptor.coverPackDir = intent.getStringExtra("coverPackDir");
        descriptor.coverPackImagesAmount = intent.getIntExtra("coverPackImagesAmount", 0);

        return descriptor;
    }

    public static void write(Intent intent, PhraseNotifyDescriptor descriptor){
        intent.putExtra("title", descriptor.title);
        intent.putExtra("message", descriptor.message);
        intent.putExtra("image", descriptor.image);
        intent.putExtra("phraseId", descriptor.phraseId);
        intent.putExtra("groupId", descriptor.groupId);
        intent.putExtra("coverPackId", descriptor.coverPackId);
        intent.putExtra("coverPackDir", descriptor.coverPackDir);
        intent.putExtra("coverPackImagesAmount", descriptor.coverPackImagesAmount);
    }

    /**
     * Writes the same keys as the descriptor overload for callers that hold the values without
     * building a descriptor.
     */
    public static void write(Intent intent, String title, String message, String image, int phraseId, int groupId, int coverPackId, String coverPackDir, int coverPackImagesAmount){
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("image", image);
        // read() expects a long extra
        intent.putExtra("phraseId", (long) phraseId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("coverPackId", coverPackId);
        intent.putExtra("coverPackDir", coverPackDir);
        intent.putExtra("coverPackImagesAmount", coverPackImagesAmount);
    }
}
