/*
 * Home-screen widget provider that shows a phrase over an image or a tinted shape, and handles its
 * buttons and periodic refresh. onEnabled starts a repeating alarm that broadcasts
 * UPDATE_ALL_WIDGETS back to this class. onUpdate, that broadcast, the details-settings broadcast
 * and the refresh button each call updateWidget. updateWidget re-renders a phrase through
 * WidgetData, builds RemoteViews from WidgetSettings and attaches click intents carrying a
 * CurrentOneWidgetState. Deleting widgets clears their cached phrase and stored settings.
 * Disabling the provider clears all cached phrases and cancels the alarm.
 */
package earth.rasull.forestgrass.affirmator.widget.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.BackgroundData;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.ImageSelectorHelper;
import earth.rasull.forestgrass.affirmator.widget.data.CurrentOneWidgetState;
import earth.rasull.forestgrass.affirmator.widget.data.WidgetData;
import earth.rasull.forestgrass.affirmator.widget.data.WidgetSettings;
import earth.rasull.forestgrass.affirmator.widget.view.contextMenu.ContextMenuActivity;
import earth.rasull.forestgrass.util.AlarmUtil;
import earth.rasull.forestgrass.util.PendingIntentHelper;

import java.util.Arrays;

public class AffirmatorWidget extends AppWidgetProvider {

    /**
     * Custom broadcast actions. onReceive compares them ignoring case.
     */
    private static final String UPDATE_ALL_WIDGETS = "WIDGET_AFFIRMATOR_UPDATE_ALL_WIDGETS";
    private static final String START_SLIDESHOW = "WIDGET_AFFIRMATOR_PRO_START_SLIDESHOW";
    private static final String SHOW_CONTEXT_MENU = "WIDGET_AFFIRMATOR_PRO_SHOW_APP";
    private static final String SHARE_PHRASE = "WIDGET_AFFIRMATOR_PRO_SHARE_PHRASE";
    private static final String SEND_PHRASE = "WIDGET_AFFIRMATOR_PRO_SEND_PHRASE";
    private static final String REFRESH_PHRASE = "WIDGET_AFFIRMATOR_PRO_REFRESH_PHRASE";
    private static final String WIDGET_OPEN_SETTINGS = "WIDGET_OPEN_SETTINGS";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        setAlarm(context, true);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }


        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * render runs first, so every update picks a new random phrase; getPhrase then returns that
     * descriptor or null.
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        WidgetData.render(context, appWidgetId);

        PhraseNotifyDescriptor phraseData = WidgetData.getPhrase(context, appWidgetId);

        // Without a descriptor, the widget shows the pleaseInitApp string with phrase id 0 and no
        // cover pack.
        long phraseId = phraseData != null ? phraseData.phraseId : 0;
        String message = phraseData != null ? phraseData.message : context.getString(R.string.pleaseInitApp);
        int coverPackId = phraseData != null ? phraseData.coverPackId : 0;
        int imagesAmount = phraseData != null ? phraseData.coverPackImagesAmount : 0;
        String coverPackDir = phraseData != null ? phraseData.coverPackDir : "";


        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_view);

        WidgetSettings widgetSettings = WidgetData.getWidgetSettings(appWidgetId, context);

        BackgroundData backgroundData = null;

        // Type 0 shows an image with text in the shadow view. Any other type shows a tinted shape
        // with text in the plain view. Both branches set the same views' visibility in opposite
        // ways, and the image branch resets the shape's tint and alpha, so switching types leaves
        // nothing stale visible.
        if (widgetSettings.getWidgetBackgroundType() == 0) {

            //set image
            remoteViews.setImageViewUri(R.id.widgetBackground, Uri.parse(""));
            remoteViews.setInt(R.id.widgetBackground, "setColorFilter", Color.TRANSPARENT);
            remoteViews.setInt(R.id.widgetBackground, "setImageAlpha", 255);
            // Picks a landscape image for the phrase's cover pack. A positive resourceId is shown
            // as a drawable resource; otherwise imageUri is used.
            backgroundData = ImageSelectorHelper.getImageUri(context, "landscape", coverPackId, coverPackDir, imagesAmount, 0);
            if (backgroundData.resourceId > 0) {
                remoteViews.setImageViewResource(R.id.widgetBackground, backgroundData.resourceId);
            } else {
                remoteViews.setImageViewUri(R.id.widgetBackground, backgroundData.imageUri);
            }

            remoteViews.setInt(R.id.widgetPhraseTextView, "setVisibility", View.GONE);
            // Color.parseColor throws IllegalArgumentException on strings it cannot parse, so
            // stored colors must look like #RRGGBB or #AARRGGBB.
            remoteViews.setTextColor(R.id.widgetPhraseTextShadowView, Color.parseColor(widgetSettings.getWidgetTextColor()));
            remoteViews.setFloat(R.id.widgetPhraseTextShadowView, "setTextSize", widgetSettings.getWidgetTextSize());
            remoteViews.setInt(R.id.widgetPhraseTextShadowView, "setVisibility", View.VISIBLE);
            remoteViews.setTextViewText(R.id.widgetPhraseTextShadowView, message);

            remoteViews.setInt(R.id.widgetWhiteFrame, "setVisibility", View.VISIBLE);
            remoteViews.setInt(R.id.whiteLayer, "setVisibility", View.VISIBLE);

        } else {

            // A BackgroundData with coverType 1 records the shape's colors, so the state sent with
            // clicks describes the colored background.
            backgroundData = new BackgroundData("landscape", 0, "", 0, 0);
            backgroundData.coverType = 1;

            backgroundData.backgroundColor = Color.parseColor(widgetSettings.getWidgetBackgroundColor());
            // Alpha comes from the parsed color itself. For example, #80FFFFFF gives alpha 0x80 =
            // 128 for setImageAlpha, while the color filter tints the white shape.
            backgroundData.backgroundAlpha = Color.alpha(backgroundData.backgroundColor);
            backgroundData.fontColor = Color.parseColor(widgetSettings.getWidgetTextColor());

            remoteViews.setImageViewUri(R.id.widgetBackground, Uri.parse(""));
            remoteViews.setImageViewResource(R.id.widgetBackground, R.drawable.white_shape);
            remoteViews.setInt(R.id.widgetBackground, "setColorFilter", backgroundData.backgroundColor);
            remoteViews.setInt(R.id.widgetBackground, "setImageAlpha", backgroundData.backgroundAlpha);
            remoteViews.setTextColor(R.id.widgetPhraseTextView, backgroundData.fontColor);

            remoteViews.setInt(R.id.widgetPhraseTextShadowView, "setVisibility", View.GONE);
            remoteViews.setFloat(R.id.widgetPhraseTextView, "setTextSize", widgetSettings.getWidgetTextSize());
            remoteViews.setInt(R.id.widgetPhraseTextView, "setVisibility", View.VISIBLE);
            remoteViews.setTextViewText(R.id.widgetPhraseTextView, message);

            remoteViews.setInt(R.id.widgetWhiteFrame, "setVisibility", View.GONE);
            remoteViews.setInt(R.id.whiteLayer, "setVisibility", View.GONE);

        }


        // Built after the branch so that it carries whichever BackgroundData the branch produced,
        // including its coverId.
        CurrentOneWidgetState widgetData = WidgetData.createWidgetState(appWidgetId, phraseId, message, backgroundData);
        Log.d("ERFAffirmator", "AffirmatorWidget updateWidget widgetData: " + widgetData);

        // Register an onClickListener

        PendingIntent showAppIntent = getPendingIntent(context, SHOW_CONTEXT_MENU, appWidgetId, widgetData);
        remoteViews.setOnClickPendingIntent(R.id.openAppButton, showAppIntent);

        PendingIntent refreshPhraseIntent = getPendingIntent(context, REFRESH_PHRASE, appWidgetId, widgetData);
        remoteViews.setOnClickPendingIntent(R.id.refreshButton, refreshPhraseIntent);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);


    }

    /**
     * The intent targets this provider class, so a click arrives in onReceive as a broadcast, with
     * the widget id and the parcelled state as extras.
     */
    private PendingIntent getPendingIntent(Context context, String action, int appWidgetId, CurrentOneWidgetState widgetData) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("widgetData", widgetData);
        intent.setAction(action);

        return PendingIntentHelper.create(context, appWidgetId, intent);
    }

    private void notifyAppWidgetViewDataChanged(AppWidgetManager appWidgetManager, int[] appWidgetIds, int viewId) {
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, viewId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled. The custom actions are matched after that.
        super.onReceive(context, intent);

        String action = intent.getAction();

        if (action.equalsIgnoreCase("earth.rasull.forestgrass.affirmator.WIDGET_AFFIRMATOR_SETTINGS_CHANGED")) {

            // Cancelling and then setting again makes the alarm use a changed update period.
            setAlarm(context, false);
            setAlarm(context, true);

        } else if (action.equalsIgnoreCase("earth.rasull.forestgrass.affirmator.WIDGET_AFFIRMATOR_DETAILS_SETTINGS_CHANGED")) {

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // INVALID_APPWIDGET_ID is 0, so an intent without the extra is ignored.
            if (appWidgetId > 0) {
                updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
            }


        } else if (action.equalsIgnoreCase(UPDATE_ALL_WIDGETS)) {

            updateAllWidgets(context);

        } else if (action.equalsIgnoreCase(SHOW_CONTEXT_MENU)) {

            Intent startIntent = new Intent(context, ContextMenuActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // fillIn copies the broadcast's extras, including the widget id and widgetData, into
            // the activity intent.
            startIntent.fillIn(intent, Intent.FILL_IN_DATA);
            CurrentOneWidgetState widgetData = startIntent.getParcelableExtra("widgetData");
            Log.d("ERFAffirmator", "AffirmatorWidget onReceive startIntent widgetData: " + widgetData);
            // Starting from the application context, outside any activity, is why
            // FLAG_ACTIVITY_NEW_TASK is set above.
            context.getApplicationContext().startActivity(startIntent);

        } else if (action.equalsIgnoreCase(REFRESH_PHRASE)) {

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            if (appWidgetId > 0) {
                updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
            }


        }

    }

    private void updateAllWidgets(Context context) {
        // Lists every placed instance of this provider so that each one gets a new phrase.
        ComponentName widgetComponentName = new ComponentName(context.getPackageName(), this.getClass().getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            // Each removed widget loses its cached phrase and its settings rows.
            WidgetData.onWidgetRemove(context, appWidgetId);
        }

        Log.i("ERFAffirmator", "AffirmatorProWidget onDeleted " + Arrays.toString(appWidgetIds));

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        // Runs when the last instance is removed, so no cached phrase should remain.
        WidgetData.clear();

        setAlarm(context, false);
    }

    /**
     * The same intent and request code are built for setting and cancelling, so a cancel matches
     * the alarm that was set.
     */
    private void setAlarm(Context context, boolean needSet) {
        Intent intentAlarm = new Intent(context, AffirmatorWidget.class);
        intentAlarm.setAction(UPDATE_ALL_WIDGETS);
        PendingIntent alarmIntent = PendingIntentHelper.create(context, 0, intentAlarm);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (needSet) {
            int updatePeriodSeconds = WidgetData.userWidgetUpdateSeconds(context);

            // RTC fires first at the current time and does not wake the device. For example, 15
            // minutes becomes 900 seconds, which is 900000 ms between updates.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000 * updatePeriodSeconds, alarmIntent);
        } else {
            AlarmUtil.cancelAlarm(context, alarmIntent);
        }
    }


}
