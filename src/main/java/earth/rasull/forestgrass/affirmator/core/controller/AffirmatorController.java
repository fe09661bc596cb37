package earth.rasull.forestgrass.affirmator.core.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import earth.forestgrass.vegastarcolorpicker.VegaStarColorPickerResultConst;
import earth.rasull.forestgrass.Settings;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.addPhraseDialog.AddEditPhraseDialog;
import earth.rasull.forestgrass.affirmator.core.addPhraseDialog.IAddPhraseListener;
import earth.rasull.forestgrass.affirmator.core.controller.restartService.RestartServiceData;
import earth.rasull.forestgrass.affirmator.core.controller.restartService.RestartServiceHelper;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.model.IAffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyStack;
import earth.rasull.forestgrass.affirmator.core.model.tutor.TutorDataHelper;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.affirmator.core.view.FlipPhrasesActivity;
import earth.rasull.forestgrass.affirmator.core.view.coverPack.selector.CoverPackSelectorDialog;
import earth.rasull.forestgrass.affirmator.core.view.coverPack.selector.ICoverPackSelectorListener;
import earth.rasull.forestgrass.affirmator.core.view.settings.AffirmatorSettingsDriver;
import earth.rasull.forestgrass.affirmator.coverPack.coverPackLoader.CoverPackLoaderController;
import earth.rasull.forestgrass.affirmator.coverPack.coverPackLoader.CoverPackUtil;
import earth.rasull.forestgrass.affirmator.coverPack.coverPackLoader.ICoverPackLoaderControllerListener;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;
import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;
import earth.rasull.forestgrass.affirmator.view.sendRateMessage.ISendMessageDialogClient;
import earth.rasull.forestgrass.affirmator.view.sendRateMessage.ISendRateMessageDialogClient;
import earth.rasull.forestgrass.affirmator.view.sendRateMessage.SendMessageDialog;
import earth.rasull.forestgrass.affirmator.view.sendRateMessage.SendRateMessageDialog;
import earth.rasull.forestgrass.affirmator.widget.view.AffirmatorWidget;
import earth.rasull.forestgrass.login.controller.LoginController;
import earth.rasull.forestgrass.util.ConnectionChecker;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.alert.AlertUtil;
import earth.rasull.forestgrass.util.billing.inventoryLoader.IInventoryLoaderListener;
import earth.rasull.forestgrass.util.billing.inventoryLoader.InventoryLoader;
import earth.rasull.forestgrass.util.billing.purchaseHelper.IPurchaseHelperListener;
import earth.rasull.forestgrass.util.billing.purchaseHelper.PurchaseHelper;
import earth.rasull.forestgrass.util.confirm.ConfirmUtil;
import earth.rasull.forestgrass.util.errorReport.ErrorReporter;
import earth.rasull.forestgrass.util.errorReport.ExceptionHandler;
import earth.rasull.forestgrass.util.file.FileHelper;
import earth.rasull.forestgrass.util.file.loader.FileLoader;
import earth.rasull.forestgrass.util.interfaces.IStartActivityResultInterface;
import earth.rasull.forestgrass.util.permissionRequest.PermissionsRequest;
import earth.rasull.forestgrass.util.social.FriendsInvite;
import earth.rasull.forestgrass.util.tutor.ITutorDialogClient;
import earth.rasull.forestgrass.util.tutor.TutorDialog;
import earth.rasull.forestgrass.util.tutor.data.TutorStep;

import java.io.File;

public class AffirmatorController implements IRestartServiceHelperClient, IAddPhraseListener,
    IInventoryLoaderListener, IPurchaseHelperListener, ICoverPackLoaderControllerListener,
    ISendRateMessageDialogClient, IStartActivityResultInterface, ISendMessageDialogClient,
        ITutorDialogClient, OnUserEarnedRewardListener, IContentUpdateListener{
    /**
     * Created lazily on first call and kept for the life of the process. Each init() rebinds it to
     * the current Affirmator.
     */
    private static AffirmatorController _instance;
    private Affirmator affirmatorContext;
    private AffirmatorModel _model = new AffirmatorModel();
    private boolean _isInit;
    private RestartServiceHelper restartServiceHelper;
    private SendMessageDialog sendMessageDialog;
    private AddEditPhraseDialog addEditPhraseDialog;
    private SendRateMessageDialog sendRateMessageDialog;
    private int forRemovePhraseId = 0;
    private InventoryLoader inventoryLoader;
    private PurchaseHelper purchaseHelper;
    private CoverPack currentPurchasedCoverPack = null;
    private int packIdForDelete = 0;
    private CoverPackSelectorDialog coverPackSelectorDialog = null;
    private ErrorReporter errorReporter = new ErrorReporter();
    private IColorPickerResultListener colorPickerResultListener;
    private static boolean wasReadExternalStorageRequested;
    private LoginController loginController;
    private ContentUpdateController updateController;


    /**
     * Init controller object.
     * @return controller object.
     */
    public static AffirmatorController instance(){
        if(_instance == null){
            _instance = new AffirmatorController();
        }
        return _instance;
    }

    /**
     * Get state initialize app data.
     * @return true if do init.
     */
    public boolean isInit(){
        return _isInit;
    }

    /**
     * For get affirmator model.
     * @return affirmator model.
     */
    public IAffirmatorModel model(){
        return _model;
    }

    /**
     * Init app Data.
     * @param affirmatorContext application model object.
     */
    public void init(Affirmator affirmatorContext) {
        this.affirmatorContext = affirmatorContext;
        errorReporter.setContext(affirmatorContext);

        AlertUtil.init(getString(R.string.information), getString(R.string.ok));
        ConfirmUtil.init(getString(R.string.information), getString(R.string.ok), getString(R.string.close));

        // Model, login controller and inventory loader are built only on the first init. Later
        // calls only rebind the context, reset the dialog texts and report that the application is
        // initialised.
        if (_isInit) {
            affirmatorContext.onApplicationInit();
        } else {
            _model.init(affirmatorContext, true);
            loginController = new LoginController(affirmatorContext.getApplicationContext(), _model.getDbHelper());
            inventoryLoader = new InventoryLoader(affirmatorContext, this, _model.getDbHelper());
            // One content update per app start; inventory loading starts once it has finished.
            updateController = new ContentUpdateController(_model, affirmatorContext, this);
            updateController.update();
        }
        // The login dialogs need an activity's window; the application context has none.
        loginController.updateContext(affirmatorContext);
    }

    @Override
    public void onUpdateFinished() {
        // The 100 ms delay lets the UI update before inventory loading starts. Handler() binds
        // to the calling thread's looper, so the update must finish on a thread that has one.
        new Handler().postDelayed(initRunnable, 100);
    }

    /**
     * This runnable for allow update UI before inventory update started.
     */
    final Runnable initRunnable = new Runnable(){
        @Override
        public void run() {
            Log.i("ERFAffirmator", " initRunnable update ");
            inventoryLoader.execute();
        }
    };

    /**
     * On load inventory finished.
     */
    @Override
    public void onBillingLoadInventoryFinished(String errorMessage) {
        // Initialisation goes ahead even when loading the inventory failed. An error message only
        // adds an alert after it.
        applicationInit();
        if(ValidateUtil.notEmpty(errorMessage)){
            showAlert(getString(R.string.inventoryLoadProblem));
        }
    }

    /**
     * Put application init event to UI Message queue.
     */
    private void applicationInit() {
        // The flag is set before the main-thread message is handled. An init() call that arrives
        // in between takes the already-initialised branch and calls onApplicationInit directly.
        _isInit = true;
        updateController = null;
        // The handler is bound to the main looper, so the UI work below runs on the main thread
        // whatever thread reports the inventory result. The message value 1 is ignored by
        // handleMessage.
        new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message inputMessage) {
                // Restart the service with settings loaded from the model. The first-launch flag
                // is cleared once the app has started.
                restartService(null);
                if (_model.isFirstAppLaunch()) {
                    _model.throwFirstAppLaunchFlag();
                }
                affirmatorContext.onApplicationInit();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * Set opened group id.
     * @param selectedGroupId selected group id.
     */
    public void setOpenedGroupId(long selectedGroupId){
        // The UI reloads phrases right after the opened group changes in the model.
        _model.setOpenedGroupId(selectedGroupId);
        affirmatorContext.onPhrasesLoaded();
    }

    /**
     * Set click on notify phrase for add notify or remove notify.
     * @param phraseId phrase id.
     * @param isSelect click on notify phrase for add notify or remove notify.
     */
    public void setPhraseSelected(long phraseId, boolean isSelect){
        _model.setPhraseSelected(phraseId, isSelect);
    }

    /**
     * Save user settings.
     * @param workFromHour
     * @param workFromMinutes
     * @param workToHour
     * @param workToMinutes
     * @param periodFromMinutes
     * @param periodToMinutes
     * @param appIsActive
     * @param notificationSound
     * @param widgetUpdateMinutes
     * @param showManyNotifications
     * @param widgetBackgroundType
     * @param widgetBackgroundColor
     * @param widgetTextColor
     * @param widgetTextSize
     * @param flyToastsSettings
     * @return true if update user settings success.
     */
    public Boolean setUserSettings(
            final int workFromHour,
            final int workFromMinutes,
            final int workToHour,
            final int workToMinutes,
            final int periodFromMinutes,
            final int periodToMinutes,
            final Boolean appIsActive,
            final String notificationSound,
            final int widgetUpdateMinutes,
            final boolean showManyNotifications,
            final int widgetBackgroundType,
            final String widgetBackgroundColor,
            final String widgetTextColor,
            final int widgetTextSize,
            final ToastsSettings flyToastsSettings
    ){
        Boolean resultSave =
                _model.setUserSettings(
                        workFromHour,
                        workFromMinutes,
                        workToHour,
                        workToMinutes,
                        periodFromMinutes,
                        periodToMinutes,
                        appIsActive,
                        notificationSound,
                        widgetUpdateMinutes,
                        showManyNotifications,
                        widgetBackgroundType,
                        widgetBackgroundColor,
                        widgetTextColor,
                        widgetTextSize,
                        flyToastsSettings
                );
        // After a successful save, the service restarts and the widget is told through a
        // broadcast. The action string must match the one the widget receiver checks.
        if(resultSave){
            restartService(getString(R.string.savedUserSettingsSuccess));

            Intent intent = new Intent(affirmatorContext, AffirmatorWidget.class);
            intent.setAction("earth.rasull.forestgrass.affirmator.WIDGET_AFFIRMATOR_SETTINGS_CHANGED");
            affirmatorContext.sendBroadcast(intent);

        } else {
            showAlert(getString(R.string.savedUserSettingsFailed));
        }
        return resultSave;
    }

    /**
     * Show alert with message.
     * @param messageText message text.
     */
    public void showAlert(String messageText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(affirmatorContext);
        builder.setTitle(getString(R.string.information));
        TextView messageView = TextViewUtil.appendLinkifyMessageView(affirmatorContext, messageText, 16, 8, 8, 8, 8);
        builder.setView(messageView);
        builder.setPositiveButton(getString(R.string.ok), null);
        // Any exception from show() is swallowed, so the alert is simply not shown.
        try {
            builder.show();
        } catch (Exception ignore) {
            // just cancel show alert dialog.
        }
    }

    /**
     * Drawer menu event handler. On click for show privacy policy page menu item.
     */
    public void showPrivacyPolicyPage() {
        Intent browseIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.privacyPolicyPage)));
        affirmatorContext.startActivity(browseIntent);
    }

    /**
     * Drawer menu event handler. On click for show for get ads free option.
     */
    public void purchaseAdsFree() {
        // A purchase needs a connection. Without one, only an alert is shown and no wait screen
        // appears.
        if(!ConnectionChecker.check(affirmatorContext, false)) {
            showAlert(getString(R.string.noInternetConnectionForDoThis));
            return;
        }
        // The wait screen stays until finishPurchase hides it.
        affirmatorContext.showWaitScreen(R.string.purchaseInProgress);
        purchaseHelper = new PurchaseHelper(affirmatorContext, "ads_free", this);
        purchaseHelper.purchaseStart();
    }

    /**
     * Restart affirmator service. For applying user settings. Affection settings: reading timer.
     * @param lastUpdateInfo lastUpdateInfo.
     */
    private void restartService(String lastUpdateInfo){
        // A null message becomes an empty string. onRestartServiceFinish shows a toast only for
        // non-empty text, so restarts started with null finish silently.
        if(lastUpdateInfo == null){
            lastUpdateInfo = "";
        }
        // Only one restart runs at a time. While a helper exists, a new request only stores its
        // text through setLastUpdateData. onRestartServiceFinish then reads it back through
        // getChangedWhileRestart and starts one more restart.
        if(restartServiceHelper != null){
            RestartServiceHelper.setLastUpdateData(lastUpdateInfo);
        } else {
            restartServiceHelper = new RestartServiceHelper();
            restartServiceHelper.start(affirmatorContext, lastUpdateInfo, _model, this);
        }
    }

    /**
     * On restart affirmator service finish.
     * @param message message with result - success or error message.
     */
    @Override
    public void onRestartServiceFinish(String message) {
        if(ValidateUtil.notEmpty(message)){
            Toast.makeText(affirmatorContext, message, Toast.LENGTH_SHORT).show();
        }
        // Release the finished helper before checking for changes made during the restart. If
        // restartServiceHelper were still set, the restartService call below would only record the
        // data and never start a new restart, so those changes would not be applied.
        if(restartServiceHelper != null){
            restartServiceHelper.destroy();
            restartServiceHelper = null;
        }
        RestartServiceData restartServiceData = RestartServiceHelper.getChangedWhileRestart();
        if(restartServiceData != null){
            restartService(restartServiceData.messageOnResult);
        }
    }

    /**
     * Show flip selected phrases activity.
     */
    public void showFlipSelectedPhrases() {
        // getNext returns null when no phrase is selected for notification. In that case only a
        // toast is shown.
        PhraseNotifyDescriptor notifyDescriptor = PhraseNotifyStack.getNext(affirmatorContext);
        if (notifyDescriptor == null) {
            Toast.makeText(affirmatorContext, getString(R.string.noSelectedPhrases), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(affirmatorContext, FlipPhrasesActivity.class);
        // Started without history and excluded from recents. NEW_TASK and CLEAR_TOP make it open
        // as a single fresh screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setAction("earth.rasull.forestgrass.affirmator.service.AFFIRMATOR_PHRASE_RECEIVER");
        PhraseNotifyDescriptor.write(intent, notifyDescriptor);
        affirmatorContext.startActivity(intent);
    }

    /**
     * Event handler. Button artPhrasesSelected click.
     */
    public void showAddMyPhraseDialog() {
        // Only one add/edit dialog exists at a time. While the field is set, further calls do
        // nothing until closeAddEditUserPhraseDialog clears it.
        if(addEditPhraseDialog == null){
            addEditPhraseDialog = new AddEditPhraseDialog(affirmatorContext, this, null);
            addEditPhraseDialog.show();
        }
    }

    /**
     * Phrase double click event handler for edit phrase.
     * @param phraseId phrase id.
     */
    public void showEditMyPhraseDialog(int phraseId) {
        // Same single-dialog rule as for adding. The phrase found by id is passed to the dialog as
        // returned by the model.
        if(addEditPhraseDialog == null){
            Phrase editPhrase = _model.getPhraseById(phraseId);
            addEditPhraseDialog = new AddEditPhraseDialog(affirmatorContext, this, editPhrase);
            addEditPhraseDialog.show();
        }
    }

    /**
     * On close phrase add/edit dialog, cancel for add phrase or cancel for edit phrase.
     */
    @Override
    public void closeAddEditUserPhraseDialog() {
        if (addEditPhraseDialog != null) {
            addEditPhraseDialog.destroy();
            addEditPhraseDialog = null;
        }
    }

    /**
     * Phrase click event handler for delete phrase. Show confirm delete.
     * @param phraseId phrase id.
     */
    public void removeMyPhrase(int phraseId){
        // The id is kept in a field because the confirm listener gets no arguments. A second call
        // before the user confirms replaces it. The listener resets it to 0 after handling.
        forRemovePhraseId = phraseId;
        Resources resources = affirmatorContext.getResources();
        ConfirmUtil.show(affirmatorContext,
                onConfirmRemovePhraseDialogOkClick,
                getString(R.string.sureWantDeletePhrase),
                resources.getString(R.string.yes),
                resources.getString(R.string.no),
                resources.getString(R.string.sureQuestion)
        );
    }

    /**
     * Confirm remove phrase dialog event handler. On click ok for remove phrase.
     */
    DialogInterface.OnClickListener onConfirmRemovePhraseDialogOkClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The UI refreshes only if the model removed the phrase. Otherwise the user sees an
            // alert.
            if (_model.removeUserPhrase(forRemovePhraseId)) {
                affirmatorContext.onUserPhraseChanged();
            } else {
                showAlert(getString(R.string.failedRemoveUserPhrase));
            }
            forRemovePhraseId = 0;
        }
    };

    /**
     * Reward video confirm dialog event handler. On click cancel does nothing.
     */
    DialogInterface.OnClickListener onRewardVideoConfirmDialogCancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Insert new phrase to source and notify user interface data source changes.
     * @param phraseText new phrase text.
     */
    @Override
    public void addUserPhrase(String phraseText){
        // A new phrase is stored in the model first, and the UI refreshes only on success.
        if(_model.addUserPhrase(phraseText)){
            affirmatorContext.onUserPhraseChanged();
        } else {
            showAlert(getString(R.string.failedAddUserPhrase));
        }
    }

    /**
     * Update phrase text and notify user interface data source changes.
     * @param phrase phrase for update.
     * @param phraseText new phrase text for update.
     */
    @Override
    public void changeUserPhrase(Phrase phrase, String phraseText){
        if(_model.changeUserPhrase(phrase, phraseText)){
            affirmatorContext.onUserPhraseChanged();
            // Editing restarts the service with a "saved" message, while adding a phrase does not.
            restartService(getString(R.string.saved));
        } else {
            showAlert(getString(R.string.failedChangeUserPhrase));
        }
    }

    /**
     * Get string resource.
     * @param resourceId string resource id.
     * @return string value.
     */
    @Override
    public String getString(int resourceId){
        return affirmatorContext.getResources().getString(resourceId);
    }

    /**
     * Open activity.
     * @param intent contain open activity parameters.
     * @param requestCode contain request code.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        affirmatorContext.startActivityForResult(intent, requestCode);
    }

    /**
     * Open activity.
     * @param intent contain open activity parameters.
     */
    @Override
    public void startActivity(Intent intent) {
        affirmatorContext.startActivity(intent);
    }

    /**
     * On activity finish event handler.
     * @param requestCode request code.
     * @param resultCode result code.
     * @param data intent with data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. These request codes must match the codes used when
        // each activity was started. Codes 2, 7 and 6 go to whichever dialog is open, and results
        // are dropped if that dialog was already closed.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 2: {
                    if(addEditPhraseDialog != null){
                        addEditPhraseDialog.onUserSay(data);
                    }
                    break;
                }
                case 1000: {
                    // A null picked URI means no ringtone was chosen. The sound is then stored as
                    // Settings.SOUND_SILENT.
                    Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (pickedUri != null) {
                        AffirmatorSettingsDriver.selectedSound = pickedUri.toString();
                    } else {
                        AffirmatorSettingsDriver.selectedSound = Settings.SOUND_SILENT;
                    }
                    break;
                }
                case 7: {
                    if(sendMessageDialog != null){
                        sendMessageDialog.onUserSay(data);
                    }
                    break;
                }
                case 6: {
                    if(sendRateMessageDialog != null){
                        sendRateMessageDialog.onUserSay(data);
                    }
                    break;
                }
                case 8: {
                    if(colorPickerResultListener != null){
                        String colorHex = data.getStringExtra(VegaStarColorPickerResultConst.HEX_HTML);
                        colorPickerResultListener.onColorPickerResult(colorHex);
                        // The listener is cleared after one result, so each showColorPicker call
                        // gets at most one callback.
                        colorPickerResultListener = null;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Get notification sound.
     * @return Return sound uri.
     */
    public String getUserSettingsNotificationSound() {
        return _model.getUserSettingsNotificationSound();
    }

    /**
     * Get unhandled exceptions handler.
     * @return unhandled exceptions handler.
     */
    public Thread.UncaughtExceptionHandler getExceptionHandler() {
        // Each call creates a new handler, but all of them share this controller's error reporter.
        return new ExceptionHandler(errorReporter);
    }

    /**
     * For app minimized by user.
     */
    public void onAppPause() {
    }

    /**
     * For app user maximized app by user.
     */
    public void onAppResume() {
    }

    /**
     * Open article page.
     */
    public void openArticlePage() {
        affirmatorContext.openPage("ARTICLES");
    }

    /**
     * Must dispose some concrete objects.
     */
    public void onAppDestroy() {
        // Only the purchase helper is released here. Other dialogs and helpers are not touched.
        if(purchaseHelper != null){
            purchaseHelper.destroy();
            purchaseHelper = null;
        }
    }

    /**
     * The picker uses the 24-hour format.
     */
    public void showTimePickerDialog(TimePickerDialog.OnTimeSetListener onTimeSetListener, int hourOfDay, int minute) {
        (new TimePickerDialog(affirmatorContext, onTimeSetListener,
                hourOfDay, minute, true)).show();
    }

    /**
     * For friend invite by mail service.
     * @param inviteMailLabel friend label.
     */
    public void inviteFriends(int inviteMailLabel) {
        FriendsInvite friendsInvite = new FriendsInvite(inviteMailLabel);
        friendsInvite.showDialog(affirmatorContext, getString(R.string.invitePageLang));
    }

    /**
     * Buy purchase by unique id.
     * @param packId pack id.
     */
    public void purchase(int packId){
        if(!ConnectionChecker.check(affirmatorContext, false)) {
            showAlert(getString(R.string.noInternetConnectionForDoThis));
            return;
        }
        // The free-space check takes the display metrics. The same metrics are passed on to the
        // loader in coverPackDownload.
        DisplayMetrics displayMetrics = new DisplayMetrics();                                                                           // << --- init display metric
        affirmatorContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);                                            // << ---
        if(!CoverPackUtil.freeSpaceEnough(affirmatorContext, displayMetrics)) {
            showAlert(getString(R.string.noDiskSpaceForLoadCoverPack));
            return;
        }
        // The pack is kept until finishPurchase, which compares its product id with the purchased
        // product. Every purchase result clears it again.
        currentPurchasedCoverPack = _model.getCoverPackById(packId);
        affirmatorContext.showWaitScreen(R.string.purchaseInProgress);
        String buySku = currentPurchasedCoverPack.getProductId();
        purchaseHelper = new PurchaseHelper(affirmatorContext, buySku, AffirmatorController.this);
        purchaseHelper.purchaseStart();
    }

    /**
     * Finish purchase of ads free option or cover pack.
     * @param purchase purchase.
     */
    @Override
    public void finishPurchase(Purchase purchase, String sku, boolean isUserCancel) {
        boolean isSuccess = false;
        if (purchase != null) {
            String orderId = purchase.getOrderId();
            // Only the first product of the purchase is considered.
            String productId = purchase.getProducts().get(0);
            // This id must match the one passed to PurchaseHelper in purchaseAdsFree.
            if(productId.equals("ads_free")){
                isSuccess = true;
                _model.setShowAds(false);
                showAlert(getString(R.string.ads_free_timeless_success));
                affirmatorContext.hideWaitScreen();
            } else if (currentPurchasedCoverPack != null && currentPurchasedCoverPack.getProductId().equals(productId)){
                isSuccess = true;
                // State 2 is stored together with the order id before the download starts.
                // coverPackDownload reads the order id back from the model.
                _model.updateCoverPackState(
                        currentPurchasedCoverPack.getId(),
                        2,
                        CoverPackStateConst.getMessageByState(affirmatorContext, 2),
                        orderId
                );
                coverPackDownload(currentPurchasedCoverPack.getId());
            }
        }
        // The stored pack is cleared on every result, so a later purchase starts without a
        // leftover pack.
        currentPurchasedCoverPack = null;
        // A purchase the user cancelled does not show the failure alert.
        if(!isSuccess && !isUserCancel){
            showAlert(getString(R.string.purchaseFail));
        }
        // A started pack download keeps its wait screen until onCoverPackLoaderResult hides it.
        if(!isSuccess){
            affirmatorContext.hideWaitScreen();
        }
        purchaseHelper = null;
    }

    /**
     * Download purchased cover pack from server by pack id.
     * @param packId pack id.
     */
    public void coverPackDownload(int packId) {
        // This method can be reached from finishPurchase while the wait screen is visible. Each
        // early return therefore hides the wait screen itself.
        if(!ConnectionChecker.check(affirmatorContext, false)) {
            showAlert(getString(R.string.needInternetForLoadCoverPack));
            affirmatorContext.hideWaitScreen();
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();                                                                           // << --- init display metric
        affirmatorContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);                                            // << ---
        if(!CoverPackUtil.freeSpaceEnough(affirmatorContext, displayMetrics)) {
            showAlert(getString(R.string.noDiskSpaceForLoadCoverPack));
            affirmatorContext.hideWaitScreen();
            return;
        }
        // The wait screen stays until onCoverPackLoaderResult hides it.
        affirmatorContext.showWaitScreen(R.string.coverPackStateProgress);
        CoverPack coverPack = _model.getCoverPackById(packId);
        CoverPackLoaderController loaderController = new CoverPackLoaderController();
        loaderController.startLoadPack(
                affirmatorContext,
                displayMetrics,
                coverPack.getProductId(),
                coverPack.getId(),
                coverPack.getOrderId(),
                coverPack.getTitle(),
                this
        );
    }

    /**
     * Set load cover pack result to user view:
     * 1. Hide wait screen.
     * 2. Update user view.
     * 3. Show alert with message.
     * @param packId pack id.
     * @param isSuccess true if loading success.
     * @param message loading error message.
     */
    @Override
    public void onCoverPackLoaderResult(int packId, boolean isSuccess, String message) {
        Log.d("ERFAffirmator","onCoverPackLoaderResult");
        // The page is refreshed whether loading succeeded or not. On failure, the loader's own
        // message is shown.
        affirmatorContext.hideWaitScreen();
        affirmatorContext.updateCoverPackPage();
        if(isSuccess){
            showAlert(getString(R.string.downloadSuccess));
        } else {
            showAlert(message);
        }
    }

    /**
     * Click on cover pack item ask confirm for unload it.
     * @param packId pack id.
     */
    public void coverPackUnload(int packId) {
        // Same pattern as phrase removal. The id is kept for the confirm listener and reset to 0
        // in coverPackUnloadExecute.
        packIdForDelete = packId;
        ConfirmUtil.show(affirmatorContext,
                onConfirmCoverPackUnload,
                getString(R.string.youSureWandDeleteCoverPack),
                getString(R.string.yesUnloadCoverPack),
                getString(R.string.close),
                getString(R.string.sureQuestion)
        );
    }

    /**
     * If user cancel purchase, so must remove files if exist.
     * @param packId pack id.
     */
    public void coverPackUnloadOnUserPurchaseCancelled(int packId) {
        // Only the files are removed here. The stored pack state is left unchanged, unlike
        // coverPackUnloadExecute, which also sets state 7.
        if(packId > 0){
            CoverPack coverPack = _model.getCoverPackById(packId);
            if (ValidateUtil.notEmpty(coverPack.getDirPath())) {
                FileHelper.removeDirectory(new File(coverPack.getDirPath()));
                affirmatorContext.updateCoverPackPage();
            }
        }
    }

    /**
     * Delete loaded cover pack files by pack id.
     */
    private void coverPackUnloadExecute() {
        // A zero id means no confirmed unload is pending. If the pack has no directory path,
        // nothing is removed and the state is kept, but the pending id is still cleared.
        if(packIdForDelete > 0){
            CoverPack coverPack = _model.getCoverPackById(packIdForDelete);
            if (ValidateUtil.notEmpty(coverPack.getDirPath())) {
                affirmatorContext.showWaitScreen(R.string.coverPackRemoving);
                FileHelper.removeDirectory(new File(coverPack.getDirPath()));
                // The state changes to UNLOADED only after the directory removal call, and its
                // message comes from CoverPackStateConst.
                _model.updateCoverPackState(packIdForDelete, CoverPackStateConst.UNLOADED, CoverPackStateConst.getMessageByState(affirmatorContext, CoverPackStateConst.UNLOADED));
                affirmatorContext.updateCoverPackPage();
                affirmatorContext.hideWaitScreen();
            }
            packIdForDelete = 0;
        }

    }

    /**
     * Confirm cover pack unload dialog event handler. On click "yes" for delete cover pack.
     */
    DialogInterface.OnClickListener onConfirmCoverPackUnload = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            coverPackUnloadExecute();
        }
    };

    /**
     * Check registration (together with login).
     * @return true, if user registered.
     */
    public boolean isUserRegistered(){
        return loginController.isUserRegistered();
    }

    /**
     * Get user id.
     * @return user id.
     */
    public int getUserId(){
        return loginController.getUserId();
    }

    /**
     * Show registration window with "input your email" and "input your password" elements.
     */
    public void showRegisterWindow(){
        if(ConnectionChecker.check(affirmatorContext, false)){
            loginController.showDialog();
        } else {
            showAlert(getString(R.string.noInternetConnectionForDoThis));
        }
    }

    DialogInterface.OnClickListener onConfirmRegistrationNow = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            loginController.showDialog();
        }
    };

    /**
     * Show registration window with "registration now" ask and show it message.
     */
    public void showRegisterWindowByCause(String message){
        // Offline, the message is still shown, followed by the no-connection text, but no
        // registration option is offered.
        if(ConnectionChecker.check(affirmatorContext, false)){
            ConfirmUtil.show(affirmatorContext,
                    onConfirmRegistrationNow,
                    message,
                    getString(R.string.registration),
                    getString(R.string.later),
                    getString(R.string.information)
            );
        } else {
            showAlert(message + "\n\n" +getString(R.string.noInternetConnectionForDoThis));
        }
    }

    /**
     * Show cover pack selector dialog. This is dialog with covers list.
     * @param selectedCoverPackId selected cover pack id.
     * @param groupId group id.
     */
    public void showCoverPackSelector(int selectedCoverPackId, int groupId, ICoverPackSelectorListener coverPackSelectorListener) {
        // Each call creates a new dialog and replaces the stored reference. closeCoverPackSelector
        // dismisses only the latest one.
        coverPackSelectorDialog = new CoverPackSelectorDialog(affirmatorContext, selectedCoverPackId, groupId, coverPackSelectorListener);
        coverPackSelectorDialog.show();
    }

    /**
     * On close cover pack selector dialog.
     */
    public void closeCoverPackSelector() {
        if(coverPackSelectorDialog != null){
            coverPackSelectorDialog.dismiss();
            coverPackSelectorDialog = null;
        }
    }

    /**
     * Set cover pack id for group.
     * @param groupId group id.
     * @param coverPackId cover pack id.
     */
    public void setCoverPackIdForGroup(int groupId, int coverPackId){
        // The UI reloads phrases so the group shows its new cover.
        _model.setCoverPackIdForGroup(groupId, coverPackId);
        affirmatorContext.onPhrasesLoaded();
    }

    /**
     * Show send message dialog. For help request.
     * @param coverPackOrderState cover pack order state.
     * @param orderPackId order pack id.
     */
    public void showSendMessageDialog(int coverPackOrderState, int orderPackId) {
        String printOrderMessage = "";
        boolean isShowOrderMessage = false;
        if(!ConnectionChecker.check(affirmatorContext, false)) {
            showAlert(getString(R.string.noInternetConnectionForDoThis));
        } else {
            // The order message is added only for state 1, a non-zero pack id and a pack found in
            // the model. "{0}" in the text is replaced by that pack's order id.
            if(coverPackOrderState > 0) {
                if (coverPackOrderState == 1 && orderPackId != 0) {
                    CoverPack coverPack = _model.getCoverPackById(orderPackId);
                    if(coverPack != null){
                        isShowOrderMessage = true;
                        String orderCancelledError = affirmatorContext.getString(R.string.coverPackOrderCancelledError);
                        printOrderMessage = orderCancelledError.replace("{0}", coverPack.getOrderId());
                    }
                }
            }
            // Only one send-message dialog at a time. It is cleared by closeSendMessageDialog.
            if(sendMessageDialog == null){
                // The login email is passed as the reply address shown in the dialog.
                sendMessageDialog = new SendMessageDialog(affirmatorContext, loginController.getLoginData().getEmail(), this, printOrderMessage, isShowOrderMessage);
                sendMessageDialog.show();
            }
        }
    }

    /**
     * Send rate and message to server. After it send department app (customer) can get message and reply for user.
     * @param rate rate.
     * @param message message text.
     * @param userEmail user email. For get reply.
     */
    @Override
    public void sendRateMessage(int rate, String message, String userEmail) {
        if(ConnectionChecker.check(affirmatorContext, false)){
            FileLoader fileLoader = new FileLoader(affirmatorContext, null);
            // After the URL, an empty entry and the method, the rest are name/value pairs. For
            // example, "rate", "5" sends rate=5.
            String[] loadParameters = new String[] {
                    "https://service.example/api/happy-affirmations/app/service/", "", "POST", "fbAppId", Settings.FB_APP_ID, "rate", String.valueOf(rate), "email", userEmail, "text", message,
                    "appAlias", "affirmator", "command", "getFromUserMessage"
            };
            fileLoader.execute(loadParameters);
            // The dialog closes and the confirmation shows as soon as loading starts, without
            // waiting for the server reply.
            closeSendRateMessageDialog();
            showAlert(getString(R.string.yourMessageSend));
            // Only the top rate of 5 also opens the store page.
            if(rate == 5){
                sendExcellentRate();
            }
        } else {
            showAlert(getString(R.string.noInternetConnectionForDoThis));
        }
    }

    /**
     * Close send rate and message dialog.
     */
    @Override
    public void closeSendRateMessageDialog() {
        if(sendRateMessageDialog != null){
            sendRateMessageDialog.destroy();
            sendRateMessageDialog = null;
        }
    }

    @Override
    public void sendExcellentRate() {
        Intent browseIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=earth.rasull.forestgrass.affirmator"));
        affirmatorContext.startActivity(browseIntent);
    }

    /**
     * Send usual user message to server department app.
     * @param message message text.
     * @param userEmail user email. For get reply.
     */
    @Override
    public void sendMessage(String message, String userEmail) {
        if(ConnectionChecker.check(affirmatorContext, false)){
            FileLoader fileLoader = new FileLoader(affirmatorContext, null);
            // Same request as sendRateMessage but without the rate pair.
            String[] loadParameters = new String[] {
                    "https://service.example/api/happy-affirmations/app/service/", "", "POST", "fbAppId", Settings.FB_APP_ID, "email", userEmail, "text", message,
                    "appAlias", "affirmator", "command", "getFromUserMessage"
            };
            fileLoader.execute(loadParameters);
            closeSendMessageDialog();
            showAlert(getString(R.string.yourMessageSend));
        } else {
            showAlert(getString(R.string.noInternetConnectionForDoThis));
        }
    }

    /**
     * Close send usual message dialog.
     */
    @Override
    public void closeSendMessageDialog() {
        if(sendMessageDialog != null){
            sendMessageDialog.destroy();
            sendMessageDialog = null;
        }
    }

    /**
     * Show rate app dialog.
     */
    public void showRateAppDialog() {
        if(ConnectionChecker.check(affirmatorContext, false)) {
            // Only one rate dialog at a time. It is cleared by closeSendRateMessageDialog.
            if(sendRateMessageDialog == null){
                sendRateMessageDialog = new SendRateMessageDialog(affirmatorContext, loginController.getLoginData().getEmail(), this);
                sendRateMessageDialog.show();
            }
        } else {
            showAlert(getString(R.string.noInternetConnectionForDoThis));
        }
    }

    /**
     * Opens the picker with a default color from resources.
     */
    public void showColorPicker(IColorPickerResultListener colorPickerResultListener, boolean isHexAlpha, String selectedColor) {
        ColorPickerHelper.showPicker(affirmatorContext, isHexAlpha, selectedColor, getString(R.color.limeColorDark2));
        // The listener is stored after the picker is started. Its result arrives later through
        // onActivityResult with request code 8.
        this.colorPickerResultListener = colorPickerResultListener;
    }

    /**
     * Set user settings widget design: background type and colors.
     * @param widgetBackgroundType widget background type.
     * @param widgetBackgroundColor widget background color.
     * @param widgetTextColor widget text color.
     */
    public void setUserSettingsWidgetDesign(final int widgetBackgroundType, final String widgetBackgroundColor, final String widgetTextColor){
        // Only a failure is reported. A successful save is silent and does not restart the
        // service.
        if(!_model.setUserSettingsWidgetDesign(widgetBackgroundType, widgetBackgroundColor, widgetTextColor)) {
            showToast(getString(R.string.savedUserSettingsFailed));
        }
    }

    /**
     * Show android style toast to user
     * @param message
     */
    private void showToast(String message){
        Toast.makeText(affirmatorContext, message, Toast.LENGTH_SHORT).show();
    }

    public void tutorShow(int stepId, boolean force) {
        boolean viewed = _model.isTutorStepViewed(stepId);
        // A step is shown if it was never viewed or if forced. The dialog is told whether the step
        // is new through !viewed.
        if(force || !viewed){
            new TutorDialog(affirmatorContext, stepId, !viewed, this).show();
        }
    }

    @Override
    public void tutorSetStepViewed(int stepId) {
        _model.setTutorStepViewed(stepId);
    }

    @Override
    public TutorStep tutorGetStep(Context context, int stepId) {
        return TutorDataHelper.getStep(context, stepId);
    }

    /**
     * Called when the user earns a reward. Nothing is done with it.
     */
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {

    }

    public boolean doReadStorageGrant() {
        boolean requestResult;
        // The static flag limits the permission request to once per process, even if it is denied.
        // The method returns true only when a request was issued by this call. The request code is
        // 3.
        if(!wasReadExternalStorageRequested && !PermissionsRequest.isReadStorageGrant(affirmatorContext)){
            wasReadExternalStorageRequested = true;
            PermissionsRequest.requireReadStorageGrant(affirmatorContext, 3, getString(R.string.needReadExternal));
            requestResult = true;
        } else {
            requestResult = false;
        }
        return requestResult;
    }
}
