/*
 * Shows a title-less, full-width dialog that promotes the paid edition. The constructor inflates
 * the layout, stretches the window and wires the buttons through initForm. After that, Download
 * sends a view intent for the store page and Close calls destroy. The description shows the given
 * feature message, or, when that is empty, the generic description with its "{1}" placeholder
 * filled by the site path plus the currentLanguage string.
 */
package earth.rasull.forestgrass.affirmator.core.aboutProVersionDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.ValidateUtil;

/**
 * Dialog show off the about Pro version info.
 * Can be opened with calling {@link AboutProVersionDialog#show}
 *
 */
public class AboutProVersionDialog extends Dialog {

    /**
     * Used for string lookups and for starting the store activity; destroy sets it to null, so
     * neither works afterwards.
     */
    private Context context;
    private String featureMessage;


    View.OnClickListener onButtonClickDownload = new View.OnClickListener()
    {
        @Override
        public void onClick (View v)
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.setData(Uri.parse("market://details?id=earth.rasull.forestgrass.affirmator.pro"));
            context.startActivity(myIntent);
        }
    };

    View.OnClickListener onButtonClickClose = new View.OnClickListener()
    {
        @Override
        public void onClick (View v)
        {
            destroy();
        }
    };

    /**
     * @param context holder
     * @param featureMessage by passing some feature message (feature name) set it to description
     */
    public AboutProVersionDialog(Context context, String featureMessage) {

        super(context);
        this.context = context;
        this.featureMessage = featureMessage;
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_pro_version_dialog);

        // Widens the dialog to the full screen width; the height keeps its existing value.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes (lp);

        initForm();
    }

    private String getString(int id)
    {
        return context.getString(id);
    }

    private void initForm()
    {
        findViewById(R.id.buttonDownload).setOnClickListener(onButtonClickDownload);
        findViewById(R.id.buttonCloseDialog).setOnClickListener(onButtonClickClose);
        ((TextView)findViewById(R.id.proVersionDialogTitle)).setText(getString(R.string.proVersionAppName));
        ((TextView)findViewById(R.id.descriptionTitle)).setText(getString(R.string.proAppDescriptionTitle));
        TextView description = findViewById(R.id.description1);

        // A null or empty message falls back to the generic text, where the "{1}" in the resource
        // becomes the site path followed by the currentLanguage string before links are made
        // clickable.
        if (ValidateUtil.notEmpty(featureMessage)) {
            description.setText(featureMessage);
        }
        else {
            description.setText(getString(R.string.proAppDescription).replace("{1}", "https://affirmator-site.example/affirmations/lang/" + getString(R.string.currentLanguage)));
        }

        TextViewUtil.setLinkifyMessageView(description);
    }

    public void destroy()
    {
        context = null;
        dismiss();
    }
}
