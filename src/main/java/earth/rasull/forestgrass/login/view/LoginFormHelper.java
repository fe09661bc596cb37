/*
 * Updates the message fields and preloader of a login form that lives either in a Dialog or in a
 * View, chosen by the constructor used. It also holds a free or wait state that setStateWait and
 * setStateFree switch together with the preloader. A caller can read that state to ignore repeated
 * requests while one is pending, as LoginScreen does.
 */
package earth.rasull.forestgrass.login.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import earth.rasull.forestgrass.affirmator.R;

public class LoginFormHelper {

    private Context context;
    private View mainView;
    private Dialog dialog;
    private final int STATE_FREE = 0;
    private final int STATE_WAIT = 1;
    private int currentState = STATE_FREE;

    public LoginFormHelper(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    public LoginFormHelper(Context context, View mainView) {
        this.context = context;
        this.mainView = mainView;
    }

    public void clearMessage(int viewId) {
        // showText makes the view visible first, so GONE must come after it; GONE also frees the
        // view's layout space.
        showText(viewId, "").setVisibility(View.GONE);
    }

    public void showError(int viewId, String message) {
        TextView textView = showText(viewId, message);
        textView.setTextColor(ContextCompat.getColor(context, R.color.redColorDark1));
    }

    public void showMessage(int viewId, String message) {
        TextView textView = showText(viewId, message);
        textView.setTextColor(ContextCompat.getColor(context, R.color.greenColorDark3));
    }

    public TextView showText(int viewId, String message) {
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
        return textView;
    }

    private View findViewById(int viewId) {
        View view = null;
        // The dialog is searched when present, otherwise mainView; with neither, null is returned.
        if (dialog != null) {
            view = dialog.findViewById(viewId);
        } else if (mainView != null) {
            view = mainView.findViewById(viewId);
        }
        return view;
    }

    public void showPreloader() {
        findViewById(R.id.loginPreloader).setVisibility(View.VISIBLE);
    }

    public void hidePreloader() {
        // INVISIBLE keeps the preloader's space, so the form does not shift when it hides.
        findViewById(R.id.loginPreloader).setVisibility(View.INVISIBLE);
    }

    public void destroy() {
        // After destroy the message methods still need context and, without a dialog, mainView, so
        // they must not be called.
        context = null;
        mainView = null;
    }

    public boolean isStateWait() {
        return currentState == STATE_WAIT;
    }

    public void setStateWait() {
        currentState = STATE_WAIT;
        showPreloader();
    }

    public void setStateFree() {
        currentState = STATE_FREE;
        hidePreloader();
    }
}
