/*
 * Runs a chained content refresh: a version check; if the server version is newer, the group list;
 * then, one at a time, phrases for each group that needs them; then cover pack data; and finally
 * one completion report. Each step is started from the previous step's callback through the file,
 * phrase and cover pack loader listeners. A shared isFinished flag makes finish act only once and
 * makes later success callbacks do nothing. finish also nulls the model, context and listener, so
 * an instance serves a single update.
 */
package earth.rasull.forestgrass.affirmator.core.controller;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.model.PhrasesGroup;
import earth.rasull.forestgrass.affirmator.coverPack.coverPackDataLoader.CoverPackDataLoader;
import earth.rasull.forestgrass.affirmator.coverPack.coverPackDataLoader.ICoverPackDataLoaderListener;
import earth.rasull.forestgrass.util.ConnectionChecker;
import earth.rasull.forestgrass.util.file.loader.FileLoader;
import earth.rasull.forestgrass.util.file.loader.IFileLoaderListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentUpdateController implements
        IFileLoaderListener,
        IPhrasesLoaderListener,
        ICoverPackDataLoaderListener
{
    /**
     * Applies only to the version and groups requests; the timer is cancelled once phrase or cover
     * pack loading starts.
     */
    private static final int REQUEST_MILLISECONDS_LIMIT = 4000;

    private AffirmatorModel model;
    private Context context;
    private IContentUpdateListener resultListener;

    /**
     * Stays 0 until readNewVersion parses it, and is saved to the model only if positive.
     */
    private int availableVersion = 0;
    private PhrasesLoader phrasesLoader;
    private CoverPackDataLoader coverPackDataLoader;
    private boolean isFinished = false;
    /**
     * Queue of group ids still to check, consumed from the front across phrase-load callbacks.
     */
    private ArrayList<Long> groupsIdList;

    /**
     * Non-null only while the timeout is pending; it is created in update on the calling thread's
     * looper.
     */
    private Handler handler = null;

    /**
     * Ends the whole update through finish if the version or groups request is still pending when
     * the limit expires.
     */
    Runnable stopRequestByTimeout = new Runnable() {
        @Override
        public void run() {
            Log.i("ERFAffirmator","ContentUpdateController STOP BY TIMEOUT");
            finish();
        }
    };

    // files loader
    FileLoader loader;

    public ContentUpdateController(AffirmatorModel model, Context context, IContentUpdateListener resultListener) {
        this.model = model;
        this.context = context;
        this.resultListener = resultListener;
        this.phrasesLoader = new PhrasesLoader(model, context, this);
    }

    public void update() {
        // Without a connection, finish runs at once, so the listener is still notified even though
        // nothing was updated.
        ConnectionChecker.init(context.getResources().getString(R.string.noInternetConnection));
        if(ConnectionChecker.check(context,true)) {
            handler = new Handler();
            handler.postDelayed(stopRequestByTimeout,REQUEST_MILLISECONDS_LIMIT);
            // Request code 3 marks the version request and code 4 the groups request;
            // onFileLoadingSuccess routes on these codes.
            loadFile("groupsVersion",3);
        } else {
            finish();
        }
    }

    private void loadFile(String fileName, int command) {
        loader = new FileLoader(context, this);
        // The random r parameter makes each request URL differ, for example r=482913; the
        // remaining arguments are the request code and the HTTP method.
        loader.execute(
                "https://content-site.example/json/affirmator/" + fileName + ".txt?" +
                        "r=" + String.valueOf(Math.round(Math.random()*1000000)) +
                        "&alias=affirmator",
                String.valueOf(command),
                "GET"
        );
    }

    @Override
    public void onFileLoadingSuccess(String fileData, String requestCode)
    {
        if(isFinished) { return; }

        switch( Integer.parseInt(requestCode) ) {
            case 3: readNewVersion(fileData);
                break;
            case 4: readNewPhrasesGroups(fileData);
                break;
            default:
                // Any request code other than 3 or 4 ends the update.
                finish();
        }
    }

    @Override
    public void onFileLoadingFailed(String errorMessage, String requestCode)
    {
        Log.d("ERFAffirmator", errorMessage);
        finish();
    }

    /**
     * при удачной загрузке новых групп нужно обновить информацию о них и перейти к обновлению списка фраз
     * @param fileData JSON объект с группами фраз
     */
    private void readNewPhrasesGroups(String fileData) {
        if(isFinished) { return; }
        try {
            JSONObject newGroupsDataJSON = new JSONObject(fileData);

            // обновляем список групп в модели
            model.fillGroupListDataFromFile(newGroupsDataJSON);

            // загружаем фразы для групп при необходимости
            loadPhrasesForNewGroups();

        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void loadPhrasesForNewGroups() {
        if(isFinished) { return; }

        destroyTimeoutTask();

        groupsIdList = model.getGroupIdList();

        loadPhrasesForNextGroup();
    }

    private void loadPhrasesForNextGroup() {
        if(isFinished) { return; }
        // Each pass removes one id and starts at most one phrase request. The loop resumes from
        // onPhrasesLoadedSuccess, so groups are fetched one after another.
        while (groupsIdList.size()!=0) {

            Long group = groupsIdList.remove(0);
            // группу 10000 не загружаем
            if(group == 10000L)
                continue;

            // если уже есть фразы по группе - переходим к следующей группе
            if(model.isPhrasesFromGroup(group)) { continue; }

            // проверяем, не платная ли группа
            PhrasesGroup currentGroup = model.getGroupById(group);
            double price = currentGroup.getPrice();
            String code = currentGroup.getOrderCode();

            // если не платная или есть код - качаем фразы
            if(price==0 || code.length()>0) {
                phrasesLoader.load(group,code);
                return;
            }
        }

        // всё загружено. фиксируем версию
        if(availableVersion>0) {
            model.setLastContentVersion(availableVersion);
        }

        // переходим к дальнейшему обновлению
        loadCoverPackList();
    }

    @Override
    public void onPhrasesLoadedSuccess() {
        if(isFinished) { return; }

        // переходим к следующей группе, если она есть
        loadPhrasesForNextGroup();

    }

    /**
     * One failed group ends the whole update: the remaining groups and cover packs are not loaded,
     * and the version is not saved.
     */
    @Override
    public void onPhrasesLoadedFailed() {
        finish();
    }

    private void readNewVersion(String fileData) {
        if(isFinished) { return; }
        Log.d("ERFAffirmator",fileData);
        try {
            JSONObject jsonData = new JSONObject(fileData);
            availableVersion = jsonData.getInt("groupsVersion");

            // The content is up to date, so groups and phrases are skipped and cover pack data is
            // still refreshed.
            if(model.getLastUpdateVersion()>=availableVersion) {
                // если загружены последние версии - переходим к следующим фазам
                loadCoverPackList();
            } else {
                // The groups file is per language; if getCurrentLanguage returns "en", the file
                // requested is groups_en.
                loadFile("groups_" + model.getCurrentLanguage(),4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void loadCoverPackList() {
        destroyTimeoutTask();
        coverPackDataLoader = new CoverPackDataLoader(context,this);
        coverPackDataLoader.loadData();
    }

    /**
     * The timeout, failures and the cover pack callback can all call this, but the listener is
     * notified only once.
     */
    private void finish() {
        if(isFinished) { return; }

        isFinished = true;
        resultListener.onUpdateFinished();
        destroy();
    }

    /**
     * After this the instance holds no model, context, phrase loader or listener.
     */
    private void destroy() {
        destroyTimeoutTask();
        phrasesLoader.destroy();
        phrasesLoader = null;
        model = null;
        context = null;
        resultListener = null;
    }

    /**
     * Once handler is null, further calls do nothing.
     */
    private void destroyTimeoutTask() {
        if(handler != null) {
            handler.removeCallbacks(stopRequestByTimeout);
            handler = null;
        }
    }

    @Override
    public void onCoverPackDataUpdateFinished(int result) {
        // независимо от результата завершаем обновление
        finish();
    }
}
