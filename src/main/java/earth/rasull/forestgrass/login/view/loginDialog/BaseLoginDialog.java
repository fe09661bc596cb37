/*
 * Common base for the login dialogs. It stores the controller, model and context, inflates the
 * given layout as a full-screen dialog, and hands the wait state, message fields and preloader to
 * a LoginFormHelper created in initForm. Subclasses override initForm to look up their own views
 * and call super first, so the helper exists before they use it.
 */
package earth.rasull.forestgrass.login.view.loginDialog;

import android.app.Dialog;
import android.content.Context;

import earth.rasull.forestgrass.login.controller.ILoginController;
import earth.rasull.forestgrass.login.model.ILoginModel;
import earth.rasull.forestgrass.login.view.LoginFormHelper;
import earth.rasull.forestgrass.util.DisplayUtil;

public class BaseLoginDialog extends Dialog {

    protected ILoginController controller;
    protected ILoginModel model;
    protected Context context;

    private LoginFormHelper loginFormHelper;

    /**
     * This is called from the constructor, so overrides run before the subclass's own field
     * initializers.
     */
    protected void initForm() {
        loginFormHelper = new LoginFormHelper(context, this);
        loginFormHelper.hidePreloader();
    }


    public BaseLoginDialog(Context context, ILoginController controller, ILoginModel model, int layoutId, int titleId) {
        super(context);


        // These fields are assigned before setContentView and initForm, because overrides of
        // initForm read the model and getString reads the context.
        this.context = context;
        this.controller = controller;
        this.model = model;

        setContentView(layoutId);

        setTitle(getString(titleId));

        DisplayUtil.setDialogFullscreen(this);

        // This comes after setContentView so that findViewById inside initForm can find the
        // layout's views.
        initForm();

    }

    protected String getString(int id) {
        return context.getResources().getString(id);
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the controller and does not dismiss the dialog directly.
        controller.closeDialog();
    }

    protected boolean isStateWait() {
        return loginFormHelper.isStateWait();
    }


    protected void setStateWait() {
        loginFormHelper.setStateWait();
    }


    protected void setStateFree() {
        loginFormHelper.setStateFree();
    }


    protected void clearMessage(int fieldId) {
        loginFormHelper.clearMessage(fieldId);

    }

    protected void showError(int fieldId, String message) {
        loginFormHelper.showError(fieldId, message);

    }

    protected void showMessage(int fieldId, String message) {

        loginFormHelper.showMessage(fieldId, message);
    }

    protected void showPreloader() {
        loginFormHelper.showPreloader();
    }


    protected void hidePreloader() {
        loginFormHelper.hidePreloader();
    }


    /**
     * This releases the helper and the references before dismissing. Calling any state or message
     * method afterwards hits a null helper.
     */
    public void destroy() {
        loginFormHelper.destroy();

        loginFormHelper = null;
        controller = null;
        model = null;
        context = null;

        dismiss();
    }


}
