/*
 * Fills the database with cover packs read from a bundled raw JSON resource.
 */
package earth.rasull.forestgrass.affirmator.coverPack;

import android.content.Context;
import android.content.res.Resources;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.util.file.FileHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverPackService {

  /**
   * Reads R.raw.cover_packs_list as text and writes each entry of its "list" array with
   * addCoverPack. A JSONException stops the loop and is only printed, so entries before the bad
   * one stay written and later ones are skipped.
   */
  public static void fillAllToBase(DBHelper dbHelper, Context context) {
    Resources res = context.getResources();
    FileHelper fileHelper = new FileHelper(context);
    String jsonData = fileHelper.readStream(res.openRawResource(R.raw.cover_packs_list));

    try {
      JSONObject json = new JSONObject(jsonData);

      JSONArray list = json.getJSONArray("list");
      for (int i = 0; i < list.length(); i++) {
        JSONObject item = list.getJSONObject(i);
        // Uses the same fields and constants as CoverPackDataLoader's network list, so both
        // sources fill the same rows.
        dbHelper.addCoverPack(
                dbHelper.getWritableDatabase(),
                item.getInt("id"),
                item.getString("productId"),
                item.getString("title"),
                item.getDouble("price"),
                item.getInt("amount"),
                1,
                ""
        );
      }
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
  }

}
