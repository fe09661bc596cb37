/*
 * Runs a chain of network requests that refreshes cover pack data and then checks stored
 * purchases. loadData fetches a version as request 10. If that version is higher than the one
 * saved under "coverPackDataVersion", it fetches the language's pack list as request 11 and stores
 * it; otherwise it goes straight to verification. Verification posts the purchased packs' order
 * ids as request 15. For each returned id it sets the matching pack's state and tells
 * AffirmatorController. Stages that stop the chain call finish(), which runs once, notifies the
 * listener and drops context and listener.
 */
package earth.rasull.forestgrass.affirmator.coverPack.coverPackDataLoader;

import android.content.Context;
import android.util.Log;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;
import earth.rasull.forestgrass.util.NumberUtil;
import earth.rasull.forestgrass.util.PreferencesUtil;
import earth.rasull.forestgrass.util.file.loader.FileLoader;
import earth.rasull.forestgrass.util.file.loader.IFileLoaderListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverPackDataLoader implements IFileLoaderListener {

  protected Context context;
  protected ICoverPackDataLoaderListener resultListener;

  /**
   * Passed to the listener in finish().
   */
  protected int commandId;

  /**
   * Set by finish(); every callback checks it first, so replies that arrive after the end are
   * ignored.
   */
  private boolean isFinished;

  /**
   * Kept between the version reply and the list reply so it can be saved only after the list is
   * stored.
   */
  private int newCoverPackVersion = 0;

  /**
   * The purchased packs sent for verification, kept so the reply's order ids can be matched back
   * to packs.
   */
  private ArrayList<CoverPack> packListForVerify = null;

  public CoverPackDataLoader(Context context, ICoverPackDataLoaderListener resultListener) {
    this.context = context;
    this.resultListener = resultListener;
  }

  public void loadData() {
    FileLoader loader = new FileLoader(context, this);
    loader.execute(
            "https://app-host.example/json/affirmator/coverPackVersion.txt?r="+ (Math.round(Math.random() * 1000000)),
            String.valueOf(10),
            "GET"
    );
  }

  private void loadCoverPackList() {
    FileLoader loader = new FileLoader(context, this);
    loader.execute(
            "https://app-host.example/json/affirmator/coverPack_" + context.getString(R.string.currentLanguage) + ".txt?r=" + (Math.round(Math.random() * 1000000)),
            String.valueOf(11),
            "GET"
    );
  }

  private void verifyExistsPurchases() {
    //verify exists purchase
    DBHelper db = new DBHelper(context);

    packListForVerify = db.getCoverPackPurchasedList();

    db.close();

    // With no purchases there is nothing to verify, so the chain ends without a request.
    if (packListForVerify.size() == 0) {
      finish();
      return;
    }

    JSONObject data = new JSONObject();

    try {
      JSONArray purchasesList=new JSONArray();

      for (int i = 0; i < packListForVerify.size(); i++) {
        purchasesList.put(packListForVerify.get(i).getOrderId());
      }

      data.put("items", purchasesList);
    }catch(Exception ex){
      Log.e("ERFAffirmator",ex.getMessage());
    }

    // "items" is absent only if building the JSON threw, and then no request is sent.
    if (!data.has("items")) {
      finish();
      return;
    }

    FileLoader loader = new FileLoader(context, this);
    // The ids are sent as one JSON text, for example {"items":["a1","b2"]}.
    loader.execute(
            "https://app-host.example/api/happy-affirmations/app/service/",
            String.valueOf(15),
            "POST",
            "command",
            "fromAppVerifyMyOrders",
            "orderIdList",
            data.toString(),
            "app",
            "affirmator"
    );
  }

  private void onVerifyExistsPurchasesReceive(String res) {
    if (this.isFinished) return;

    if (this.packListForVerify == null || this.packListForVerify.size() == 0) {
      finish();
      return;
    }

    DBHelper db = new DBHelper(context);

    try {
      JSONObject data = new JSONObject(res);
      if (data.has("items")) {
        JSONArray purchaseList = data.getJSONArray("items");
        if (purchaseList != null) {
          for (int i = 0; i < purchaseList.length(); i++) {
            String orderId = purchaseList.getString(i);
            for (int j = 0; j < this.packListForVerify.size(); j++) {
              CoverPack item = this.packListForVerify.get(j);
              // break stops at the first pack with this order id, so only one pack per returned id
              // is updated.
              if (item.getOrderId().equals(orderId)) {
                db.updateCoverPackState(item.getId(), 8, CoverPackStateConst.getMessageByState(context, 8));
                AffirmatorController.instance().coverPackUnloadOnUserPurchaseCancelled(item.getId());
                break;
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      Log.e("ERFAffirmator", ex.toString());
    } finally {
      finish();
    }
  }

  private void readCoverPackVersion(String data) {
    if (this.isFinished) return;

    try {
      // The stored value defaults to 0, so on first run any positive server version loads the
      // list. Example: stored 3 and server 4 loads the list; server 3 skips to verification.
      int loadedCoverPackVersion = PreferencesUtil.get(context, "coverPackDataVersion", 0);

      JSONObject response = new JSONObject(data);
      newCoverPackVersion = response.getInt("version");

      if (newCoverPackVersion > loadedCoverPackVersion) {
        loadCoverPackList();
      } else {
        verifyExistsPurchases();
      }
    } catch (JSONException ex) {
      ex.printStackTrace();
      finish();
    }
  }

  private void readCoverPackListData(String data) {
    if (this.isFinished) return;

    DBHelper dbHelper=new DBHelper(this.context);
    try{
      JSONObject json = new JSONObject(data);

      JSONArray list=json.getJSONArray("items");
      for(int i=0;i<list.length();i++) {
        JSONObject item=list.getJSONObject(i);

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

      // Saved only after every item parsed, so a malformed list keeps the old version and is
      // fetched again next time.
      PreferencesUtil.save(this.context,"coverPackDataVersion",this.newCoverPackVersion);
    }catch(JSONException ex){
      ex.printStackTrace();
    }finally {
      // Verification runs whether or not the list parsed.
      verifyExistsPurchases();
    }

    dbHelper.close();
  }

  @Override
  public void onFileLoadingSuccess(String data, String unicId) {
    if (this.isFinished) return;

    try {
      // Ids other than 10, 11 and 15 end the chain through the default branch.
      int commandId = NumberUtil.parseInt(unicId, 0);

      switch (commandId) {
        case 10:
          readCoverPackVersion(data);
          break;
        case 11:
          readCoverPackListData(data);
          break;
        case 15:
          onVerifyExistsPurchasesReceive(data);
          break;
        default:
          finish();
          break;
      }
    }catch(Exception ex){
      Log.e("ERFAffirmator",ex.toString());
    }
  }

  @Override
  public void onFileLoadingFailed(String message, String unicId) {
    Log.d("ERFAffirmator",message);
    // Any failed request ends the whole chain.
    finish();
  }

  private void finish() {
    // Makes repeated calls harmless, so the listener is notified at most once.
    if (this.isFinished) return;

    this.isFinished = true;

    if (resultListener != null) {
      resultListener.onCoverPackDataUpdateFinished(this.commandId);
    }

    this.destroy();
  }

  private void destroy() {
    // Nulled after notifying; the isFinished checks keep later callbacks from using these fields.
    this.context = null;
    this.resultListener = null;
  }
}
