/*
 * Fetches one group's phrase list at a time from a server script, stores it in the model and
 * reports success or failure to a listener. load refuses a new request while one is in flight. The
 * busy flag is cleared before the listener is told, so the listener can start the next group from
 * inside its callback.
 */
package earth.rasull.forestgrass.affirmator.core.controller;

import android.content.Context;
import android.util.Log;

import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModel;
import earth.rasull.forestgrass.util.file.loader.FileLoader;
import earth.rasull.forestgrass.util.file.loader.IFileLoaderListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PhrasesLoader implements IFileLoaderListener {
    private final int COMMAND_LOAD_PHRASES = 1;

    FileLoader loader;

    private boolean isBusy;

    private AffirmatorModel model;
    private Context context;
    private IPhrasesLoaderListener resultListener;
    /**
     * Remembered so that the response, parsed later, is stored under the group that was requested.
     */
    private long groupId;

    public PhrasesLoader(AffirmatorModel model, Context context, IPhrasesLoaderListener resultListener) {
        this.model = model;
        this.context = context;
        this.resultListener = resultListener;
    }

    public boolean load(long id, String code) {
        // Returns false and sends nothing while busy; the caller must wait for a callback first.
        if(this.isBusy) { return false; }

        isBusy = true;

        groupId = id;
        // The query holds the group id, the current language and the order code, for example
        // groupId=12&lang=en&code=ABC; the code is added as given.
        loadFile("getPhrasesJsonFile.php?groupId=" + String.valueOf(id) + "&lang=" + model.getCurrentLanguage() + "&code=" + code,COMMAND_LOAD_PHRASES);

        return true;
    }

    private void loadFile(String fileUrl, int command) {
        loader = new FileLoader(context, this);
        // The random r is joined with an ampersand because the path already carries a query
        // string.
        loader.execute("https://content-site.example/script/affirmator/" + fileUrl + "&r=" + String.valueOf(Math.round(Math.random()*1000000)),String.valueOf(command),"GET");
    }

    @Override
    public void onFileLoadingSuccess(String fileData, String requestCode)
    {
        isBusy = false;

        // Only request code 1 is ever issued here, so any other code counts as a failure.
        if(Integer.parseInt(requestCode)!=COMMAND_LOAD_PHRASES) {
            finishFail();
            return;
        }

        readNewPhrasesList(fileData);
    }

    @Override
    public void onFileLoadingFailed(String errorMessage, String requestCode)
    {
        Log.d("ERFAffirmator",errorMessage);
        isBusy = false;
        finishFail();
    }



    private void readNewPhrasesList(String fileData) {
        try {
            JSONObject jsonData = new JSONObject(fileData);
            // Success needs both valid JSON and a true result from the model; any other outcome
            // falls through to finishFail.
            if( model.fillPhrasesListDataFromFile(groupId,jsonData) ) {
                finishSuccess();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finishFail();
    }

    private void finishFail() {
        resultListener.onPhrasesLoadedFailed();
    }

    private void finishSuccess() {
        resultListener.onPhrasesLoadedSuccess();
    }

    public void destroy() {
        model = null;
        context = null;
        resultListener = null;
    }
}
