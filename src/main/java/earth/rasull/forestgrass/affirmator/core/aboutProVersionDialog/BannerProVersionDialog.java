/*
 * Shows a title-less, full-width promotion dialog for the paid edition with a fixed description:
 * the resource text with "{1}" replaced by the site path plus the currentLanguage string, made
 * clickable by TextViewUtil. Download opens the store page intent, and Close runs destroy, which
 * clears the stored context and dismisses the dialog.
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

public class BannerProVersionDialog extends Dialog {

    private Context context;


    private String getString(int id)
    {
        return context.getString(id);
    }

    public BannerProVersionDialog(final Context context) {

        super(context);
        this.context = context;

        // Requested before setContentView, because window features cannot be added after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.promotion_pro_version_layout);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes (lp);

        initForm();
    }

    /**
     * Called from the constructor only after setContentView, so the views it looks up already
     * exist.
     */
    private void initForm()
    {
        String proVersionDescription = getString(R.string.proAppDescription).replace("{1}", "https://affirmator-site.example/affirmations/lang/" + getString(R.string.currentLanguage));
        TextView field = findViewById(R.id.descriptionField);
        field.setText(proVersionDescription);
        TextViewUtil.setLinkifyMessageView(field);

        findViewById(R.id.buttonPromoDownload).setOnClickListener(onButtonClickDownload);
        findViewById(R.id.buttonCloseDialog).setOnClickListener(onButtonClickClose);
    }

    View.OnClickListener onButtonClickDownload = new View.OnClickListener()
    {
        @Override
        public void onClick (View v)
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.setData(Uri.parse("market://details?id=earth.rasull.forestgrass.affirmator.pro"));
            // Uses the clicked view's context rather than the field, so this does not depend on
            // the field that destroy clears; FLAG_ACTIVITY_NEW_TASK allows starting from a
            // non-Activity context.
            v.getContext().startActivity(myIntent);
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

    public void destroy()
    {
        context = null;
        dismiss();
    }
}
