/*
 * Shows a full-screen menu for a home-screen widget, built from the widget id and the parcelable
 * widget state passed in the launching intent. onCreate reads that data first, then inflates the
 * layout and fills the menu box with one underlined TextView per action from getActionsList, each
 * tagged with its action code. A single click listener switches on that tag to open the app, send
 * or share the phrase, open WidgetSettingsActivity for this widget, or open the send-to-community
 * window. It then finishes the activity, so every row, close included, ends the menu. The phrase
 * id read in initData decides which rows appear and which phrase actions run.
 */
package earth.rasull.forestgrass.affirmator.widget.view.contextMenu;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.shareBox.view.sendToCommunity.SendToCommunityHelper;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.BackgroundData;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.affirmator.core.view.shareDialog.ShareDialog;
import earth.rasull.forestgrass.affirmator.widget.data.CurrentOneWidgetState;
import earth.rasull.forestgrass.affirmator.widget.view.widgetSettings.WidgetSettingsActivity;
import earth.rasull.forestgrass.util.ConnectionChecker;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.localization.SelectLocaleController;
import earth.rasull.forestgrass.util.share.SendHelper;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuActivity extends Activity {
    /**
     * Widget id from the launch intent; it stays INVALID_APPWIDGET_ID (0) when the extra is
     * absent, so every widgetId > 0 check in the click handler fails.
     */
    private int widgetId;
    /**
     * Stays 0 unless the widget state carries a positive phrase id; 0 hides the phrase rows and
     * blocks the phrase actions.
     */
    private long currentPhraseId = 0;
    private CurrentOneWidgetState widgetState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView because getActionsList needs widgetState and currentPhraseId to
        // choose the rows.
        initData();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.widget_context_menu);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }
        initView();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with the app's locale configuration before it is attached, so
        // strings loaded by this activity use that locale.
        newBase = SelectLocaleController.setLocaleConfigurationIfNotEmpty(newBase);
        super.attachBaseContext(newBase);
    }

    private void initData() {
        Intent intent = getIntent();
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Null when the extra is missing; every later use checks for null first.
        widgetState = intent.getParcelableExtra("widgetData");
        Log.d("ERFAffirmator", "ContextMenuActivity widgetData: " + widgetState);
        if (widgetState != null) {
            long phraseId = widgetState.getPhraseId();
            // A zero or negative id leaves currentPhraseId at 0, which the rest of the class
            // treats as no phrase.
            if (phraseId > 0) {
                currentPhraseId = phraseId;
            }
        }
    }

    private void initView() {
        Context context = getBaseContext();
        ViewGroup container = findViewById(R.id.menuItemsBox);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives a 10 px top gap between rows; this one params object is shared by every row.
        lparams.setMargins(0, 10, 0, 0);
        List<WidgetMenuAction> actions = this.getActionsList();

        // Fixed row width of 220 sp converted to pixels for the display, e.g. a scaled density of
        // 2.0 gives 440 px.
        int itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 220, getResources().getDisplayMetrics());
        for (int i = 0; i < actions.size(); i++) {
            WidgetMenuAction actionItem = actions.get(i);
            TextView item = new TextView(getBaseContext());
            item.setBackground(ContextCompat.getDrawable(context, R.drawable.white_alpha_cc_shape));
            item.setText(actionItem.title);
            // The tag carries the action code that onActionLinkClick switches on.
            item.setTag(actionItem.tag);
            item.setTextSize(18);
            item.setTypeface(null, Typeface.BOLD);
            item.setPadding(10, 10, 10, 10);
            item.setLayoutParams(lparams);
            item.setWidth(itemWidth);
            item.setTextColor(ContextCompat.getColor(context, R.color.limeColorDark4));
            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            TextViewUtil.setUnderline(item);
            item.setOnClickListener(onActionLinkClick);

            container.addView(item);
        }
    }

    View.OnClickListener onActionLinkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = getBaseContext();
            // Reads back the action code initView stored as the row's tag.
            int tag = (int) v.getTag();

            switch (tag) {
                case WidgetMenuAction.OPEN_APP:
                    Intent affirmatorIntent = new Intent(context, Affirmator.class);
                    affirmatorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(affirmatorIntent);
                    break;
                case WidgetMenuAction.SEND_PHRASE:
                    // Repeats the conditions used when the row was added and also needs a valid
                    // widget id; if any fails, the click only closes the menu.
                    if (widgetId > 0 && widgetState != null && currentPhraseId > 0) {
                        String text = widgetState.getPhraseText();
                        showSendInterface(context, text);
                    }
                    break;
                case WidgetMenuAction.SHARE_PHRASE:
                    if (widgetId > 0 && widgetState != null && currentPhraseId > 0) {
                        int backId = widgetState.getCoverId();
                        String text = widgetState.getPhraseText();
                        ShareDialog.showShareWindow(context, backId, currentPhraseId, text);
                    }
                    break;
                case WidgetMenuAction.WIDGET_OPEN_SETTINGS:
                    if (widgetId > 0) {
                        Intent settingsIntent = new Intent(context, WidgetSettingsActivity.class);
                        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK is needed because the start goes through the application
                        // context rather than an activity.
                        context.getApplicationContext().startActivity(settingsIntent);
                    }
                    break;
                case WidgetMenuAction.SEND_TO_COMMUNITY:
                    sendToCommunity();
                    break;
                // CLOSE lands here and does nothing but fall through to finish.
                default:
                    break;
            }

            // Reached after every branch, so the menu is dismissed once the chosen action has been
            // started.
            finish();
        }
    };

    private void sendToCommunity() {
        // Does nothing without a phrase; when the state has no background data, the cover pack
        // fields fall back to an empty dir, id 0 and count 0.
        if (widgetState != null && currentPhraseId > 0) {
            PhraseNotifyDescriptor descriptor = new PhraseNotifyDescriptor();
            descriptor.phraseId = currentPhraseId;
            descriptor.message = widgetState.getPhraseText();
            BackgroundData backgroundData = widgetState.getBackgroundData();
            descriptor.coverPackDir = (backgroundData != null) ? backgroundData.coverPackDir : "";
            descriptor.coverPackId = (backgroundData != null) ? backgroundData.coverPackId : 0;
            descriptor.coverPackImagesAmount = (backgroundData != null) ? backgroundData.coverPackImagesAmount : 0;

            // Passes this activity, not the base context, as the host, along with a fixed
            // "landscape" string and the possibly null background data.
            SendToCommunityHelper.showSendToCommunityWindow(this, descriptor, widgetState.getCoverId(), "landscape", backgroundData);
        }
    }

    /**
     * List order is on-screen order. Open app, settings and close are always present, while the
     * send row appears only when the widget shows a phrase, and the share and send-to-community
     * rows only when it shows a phrase and there is a connection.
     */
    private List<WidgetMenuAction> getActionsList() {
        List<WidgetMenuAction> actions = new ArrayList<>();
        actions.add(new WidgetMenuAction(WidgetMenuAction.OPEN_APP, getString(R.string.openApp)));
        if (widgetState != null && currentPhraseId > 0) {
            actions.add(new WidgetMenuAction(WidgetMenuAction.SEND_PHRASE, getString(R.string.send)));
            // The checker is given the localised no-connection text before check is called.
            ConnectionChecker.init(getResources().getString(R.string.noInternetConnection));
            // Connectivity is checked once, when the menu is built, so the share rows reflect the
            // state at open time.
            if (ConnectionChecker.check(this, false)) {
                actions.add(new WidgetMenuAction(WidgetMenuAction.SHARE_PHRASE, getString(R.string.share)));
                actions.add(new WidgetMenuAction(WidgetMenuAction.SEND_TO_COMMUNITY, getString(R.string.sendToCommunity)));
            }
        }
        actions.add(new WidgetMenuAction(WidgetMenuAction.WIDGET_OPEN_SETTINGS, getString(R.string.settings_title)));
        actions.add(new WidgetMenuAction(WidgetMenuAction.CLOSE, getString(R.string.close)));

        return actions;
    }

    /**
     * Uses the localised send label as subject and the app name, with the phrase text, for
     * SendHelper.
     */
    private void showSendInterface(Context context, String phraseText) {
        String subject = getString(R.string.send);
        String appName = getString(R.string.app_name);
        SendHelper.showSendInterface(context, subject, appName, phraseText);
    }
}
