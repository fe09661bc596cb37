/*
 * Shows a phrase over its background, which is either a colour or a cover picture, and lets the
 * user edit a sender name and language. It then snapshots the panel and uploads the image with the
 * phrase data as a multipart POST through Volley. init reads the intent extras into fields, and
 * initView fills the views from those fields and from the database. The Send button runs
 * sendPrepare, which saves the sender data and posts send to run 700 ms later. The response and
 * error listeners show a toast and finish. finish calls releaseResources, which cancels pending
 * work and nulls the view fields, so no code may touch the views after it.
 */
package earth.rasull.forestgrass.affirmator.core.shareBox.view.sendToCommunity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sketchproject.infogue.modules.VolleyMultipartRequest;
import com.sketchproject.infogue.modules.VolleySingleton;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.shareBox.model.ShareBoxSettings;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.BackgroundData;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.ImageSelectorHelper;
import earth.rasull.forestgrass.util.ByteArrayFromViewUtil;
import earth.rasull.forestgrass.util.DisplayUtil;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.localization.LocaleUtil;
import earth.rasull.forestgrass.util.localization.SelectLocaleController;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendToCommunityActivity extends Activity {

    //Send Panel
    private View sendToCommunityView;
    private View detailsPanel;
    private View buttonsPanel;
    private ImageView imageView;
    private TextView phraseTextView;
    private EditText userNameField;
    private EditText languageField;

    private PhraseNotifyDescriptor descriptor;
    private String currentUserEmail;
    private int currentCoverId;
    /**
     * 1 means a colour background drawn by drawByColor; any other value makes initView use
     * drawByPicture.
     */
    private int backgroundType = 0;
    /**
     * These defaults change only when the intent carries a colour BackgroundData; in every case
     * they are sent as request params.
     */
    private int backgroundColor = 0;
    private int backgroundAlpha = 1;
    private int fontColor = 0;
    private Bitmap bitmap;
    /**
     * Kept only so releaseResources can cancel the upload.
     */
    private Request<NetworkResponse> sendRequest;
    /**
     * Either "landscape" or "portrait"; it is used to pick the cover image and is sent as the
     * orientation param.
     */
    String displayOrientation;
    private View waitScreen;
    private TextView waitScreenText;
    /**
     * Created in onCreate on the main thread, so its runnables run on the main looper;
     * releaseResources sets it to null.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_to_community);
        setTitle(getString(R.string.sendToCommunity));
        init();
        initView();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The returned context replaces newBase, so every later getString in this activity reads
        // through it.
        Context context = SelectLocaleController.setLocaleConfigurationIfNotEmpty(newBase);
        super.attachBaseContext(context);
    }

    private void init(){
        // Reset so that only a colour BackgroundData read below can switch to colour drawing.
        backgroundType = 0;
        Intent intent = getIntent();
        // descriptor is dereferenced later without a null check, so the intent must carry it
        // (SendToCommunityHelper writes it).
        descriptor = PhraseNotifyDescriptor.read(intent);
        BackgroundData backgroundData = intent.getParcelableExtra("backgroundData");
        // A missing extra, or any coverType other than 1, leaves the picture path.
        if(backgroundData != null && backgroundData.coverType == 1){
            backgroundType = 1;
            backgroundColor = backgroundData.backgroundColor;
            backgroundAlpha = backgroundData.backgroundAlpha;
            fontColor = backgroundData.fontColor;
            //Unreadable font: pick white on dark backgrounds, black on light ones
            if(backgroundColor == fontColor || backgroundAlpha == 0){
                // The threshold is (int)(3*255*0.5) = 382. A background of (100,100,100) sums to
                // 300, below 382, so the font becomes white; (200,200,200) sums to 600 and gives
                // black. Alpha is not part of the sum.
                if(Color.red(backgroundColor) + Color.green(backgroundColor) + Color.blue(backgroundColor)
                        < ((int)(3 * 255 * 0.5))){
                    fontColor = Color.WHITE;
                } else {
                    fontColor = Color.BLACK;
                }
            }
        }
        currentCoverId = intent.getIntExtra("currentCoverId", 0);
        // The orientation extra is used only when coverPackId is not 0 and the extra is present;
        // otherwise the current display orientation decides.
        if(descriptor.coverPackId==0 || !intent.hasExtra("displayOrientation")){
            displayOrientation = DisplayUtil.getOrientation(getWindowManager().getDefaultDisplay()) == Configuration.ORIENTATION_LANDSCAPE?"landscape":"portrait";
        } else {
            displayOrientation = intent.getStringExtra("displayOrientation");
        }

        handler = new Handler();
    }

    private void initView(){
        //Send Panel
        waitScreen = findViewById(R.id.waitScreen);
        waitScreenText = findViewById(R.id.waitScreenText);
        sendToCommunityView = findViewById(R.id.sendToCommunityView);
        detailsPanel = findViewById(R.id.detailsPanel);
        buttonsPanel = findViewById(R.id.buttonsPanel);
        imageView = findViewById(R.id.phraseBackground);
        phraseTextView = findViewById(R.id.phraseTextView);
        languageField = findViewById(R.id.phraseLang);
        userNameField = findViewById(R.id.shareBoxSenderName);
        userNameField.clearFocus();
        phraseTextView.setText(descriptor.message);
        // Reads the sender defaults and the login email, then closes the database at once.
        DBHelper db = new DBHelper(getBaseContext());
        ShareBoxSettings shareBoxSettings = db.getShareBoxSettings();
        currentUserEmail = db.getLoginData().getEmail();
        db.close();
        String senderLang = shareBoxSettings.getSenderLang();
        // An empty stored language falls back to the current language of the base context.
        String lang = ValidateUtil.isEmpty(senderLang) ? LocaleUtil.getCurrentLanguage(getBaseContext()) : senderLang;
        languageField.setText(lang);
        userNameField.setText(shareBoxSettings.getSenderName());
        if(backgroundType == 1){
            drawByColor();
        } else {
            drawByPicture();
        }

        findViewById(R.id.buttonSend).setOnClickListener(onClickSend);
        findViewById(R.id.buttonClose).setOnClickListener(onClickClose);
    }

    private void drawByColor(){
        // Clearing the URI drops any earlier image. The white shape tinted by backgroundColor then
        // shows that colour; backgroundAlpha is not applied here.
        imageView.setImageURI(null);
        imageView.setImageResource(R.drawable.white_shape);
        imageView.setColorFilter(backgroundColor);
        phraseTextView.setTextColor(fontColor);
    }

    private void drawByPicture(){
        // The cover is resolved from the pack id, directory, image count, current cover id and
        // orientation.
        BackgroundData backgroundData = ImageSelectorHelper.getImageUri(
                getBaseContext(),
                displayOrientation,
                descriptor.coverPackId,
                descriptor.coverPackDir,
                descriptor.coverPackImagesAmount,
                currentCoverId
        );
        imageView.setImageURI(backgroundData.imageUri);
        // A positive resourceId wins over the URI; otherwise the URI is shown.
        if(backgroundData.resourceId > 0) {
            imageView.setImageResource(backgroundData.resourceId);
        } else {
            imageView.setImageURI(backgroundData.imageUri);
        }
    }
    /*
    * BUTTONS
    * */
    View.OnClickListener onClickSend = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendPrepare();
        }
    };

    private void sendPrepare(){
        //Disable buttons
        detailsPanel.setVisibility(View.GONE);
        buttonsPanel.setVisibility(View.GONE);
        waitScreen.setVisibility(View.VISIBLE);
        waitScreenText.setText(getString(R.string.waitShareBoxSend));
        InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)imm.hideSoftInputFromWindow(userNameField.getWindowToken(), 0);
        String senderName = userNameField.getText().toString();
        String senderLang = languageField.getText().toString();
        DBHelper db = new DBHelper(getBaseContext());
        // Saving before the send makes this name and language the defaults that initView shows
        // next time.
        db.updateShareBoxSenderData(senderName, senderLang);
        db.close();
        // send runs 700 ms later on the main thread. releaseResources removes it if the activity finishes
        // first.
        handler.postDelayed(runnableSend, 700);
    }

    Runnable runnableSend = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    private void send(){

        // Copied into finals for the anonymous request. nick and lang are read again from the
        // fields, so edits made during the 700 ms delay are included.
        final String email = currentUserEmail;
        final String phrase = descriptor.message;
        final int coverPackId = descriptor.coverPackId;
        final int coverId = currentCoverId;
        final String orientation = displayOrientation;
        final String nick = userNameField.getText().toString();
        final String lang = languageField.getText().toString();
        // The snapshot is encoded here, on the main thread, and kept in a field so the callbacks
        // and finish can recycle it while the request is still under way.
        bitmap = getSnapShot();
        final byte[] image = ByteArrayFromViewUtil.getByteArrayFromBitmap(bitmap, 1024, 1024, 100, Bitmap.CompressFormat.JPEG);

        // getParams runs when Volley builds the body. backgroundType, backgroundColor,
        // backgroundAlpha and fontColor are read from the activity fields at that moment, not
        // captured here.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://api.example/api/happy-affirmations/app/service/", onResponse, onError){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    // Only the nick and the phrase are URL-encoded as UTF-8; the other values go
                    // as they are.
                    params.put("senderNick", URLEncoder.encode(nick, "UTF-8"));
                    params.put("phrase", URLEncoder.encode(phrase, "UTF-8"));
                    params.put("app", "affirmator");
                    params.put("senderLang", lang);
                    params.put("email", email);
                    params.put("command", "shareBoxToCommunity");
                    params.put("coverPackId", String.valueOf(coverPackId));
                    params.put("coverId", String.valueOf(coverId));
                    params.put("orientation", orientation);
                    params.put("backgroundType", String.valueOf(backgroundType));
                    params.put("backgroundColor", String.valueOf(backgroundColor));
                    params.put("backgroundAlpha", String.valueOf(backgroundAlpha));
                    params.put("fontColor", String.valueOf(fontColor));
                } catch (Exception e) {
                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("phraseImage", new DataPart("phraseImage.jpeg", image));
                return params;
            }
        };

        // Stored so that finish can cancel the request before it is delivered.
        sendRequest = volleyMultipartRequest;
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Volley calls this on the main thread. success is true whenever the JSON has a "success" key,
     * whatever its value. A server "error" string is shown as it is, and a body that does not
     * parse gives the generic failure toast.
     */
    Response.Listener<NetworkResponse> onResponse = new Response.Listener<NetworkResponse>() {
        @Override
        public void onResponse(NetworkResponse networkResponse) {
            waitScreen.setVisibility(View.GONE);
                recycleBitmap();
            // The body is decoded with the platform default charset.
            String response = new String(networkResponse.data);
            Log.d("ERFAffirmator", "SERVER RESPONSE: " + response);
            boolean success = false;
            String error = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                success = jsonObject.has("success");
                if(jsonObject.has("error")){
                    error = jsonObject.getString("error");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(success){
                Toast.makeText(getApplicationContext(), getString(R.string.sendedPhraseToCommunity), Toast.LENGTH_LONG).show();
            } else if(error != null){
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.failSendPhraseToCommunity), Toast.LENGTH_LONG).show();
            }

            finish();
        }
    };

    /**
     * Any network or HTTP error shows the generic failure toast and closes the activity.
     */
    Response.ErrorListener onError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            waitScreen.setVisibility(View.GONE);
                recycleBitmap();
            Toast.makeText(getApplicationContext(), getString(R.string.failSendPhraseToCommunity), Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /**
     * It can run more than once, because a null or already recycled bitmap is skipped and the
     * field is always cleared.
     */
    private void recycleBitmap(){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        bitmap = null;
    }

    /**
     * Draws the view at its present size into an ARGB_8888 bitmap. The view must already be laid
     * out with a non-zero size, since createBitmap throws for a zero dimension.
     */
    private Bitmap getSnapShot(){
        Bitmap bmp = Bitmap.createBitmap(sendToCommunityView.getWidth(), sendToCommunityView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Re-applies the view's current bounds so it draws in the same place as on screen.
        sendToCommunityView.layout(sendToCommunityView.getLeft(), sendToCommunityView.getTop(), sendToCommunityView.getRight(), sendToCommunityView.getBottom());
        sendToCommunityView.draw(canvas);
        return bmp;
    }

    View.OnClickListener onClickClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public void finish() {
        // Runs before super.finish so that a waiting runnable or an unfinished request cannot
        // reach the views after they are nulled.
        releaseResources();
        super.finish();
    }

    /**
     * Cancels a pending send or a request under way and drops view references. imageView's URI is
     * cleared so the image is released.
     */
    private void releaseResources(){
        // Covers a Close pressed mid-send, when no listener has recycled the snapshot yet.
        recycleBitmap();
        if(imageView != null){
            imageView.setImageURI(null);
            imageView = null;
        }
        if(handler != null){
            // Drops a send still waiting out its 700 ms delay.
            handler.removeCallbacks(runnableSend);
            handler = null;
        }
        // A cancelled request delivers neither its response nor its error.
        if(sendRequest != null){
            sendRequest.cancel();
        }
        // Nulled last; any callback that still ran after this would hit null views, which is why
        // the runnable and the request are cancelled above.
        waitScreen = null;
        phraseTextView = null;
        sendToCommunityView = null;
        buttonsPanel = null;
        detailsPanel = null;
        userNameField = null;
        languageField = null;
    }
}
