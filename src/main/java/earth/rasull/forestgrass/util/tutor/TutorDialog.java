package earth.rasull.forestgrass.util.tutor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.tutor.data.TutorStep;

/**
 * Форма обучения.
 *
 */
@SuppressWarnings("HardCodedStringLiteral")
public class TutorDialog extends Dialog {

    /**
     * Контекст вызывающей активити.
     */
    private Context context;

    /**
     * Номер шага восходящий начиная от 1.
     */
    private int stepNumber;

    /**
     * Флаг сохранения этого шага для будущих сеансов.
     */
    private boolean saveStep;

    /**
     * Клиент, поставляющий шаги тутора и сохраняющий просмотренные.
     */
    private ITutorDialogClient client;

    /**
     * @param context    контекст вызывающей активити
     * @param stepNumber номер шага начиная от 1
     * @param saveStep   флаг сохранения этого шага для будущих сеансов
     * @param client     объект, хранящий информацию тутора и умеющий его сохранять при необходимости (класс должен реализовывать ITutorDialogClient)
     */
    public TutorDialog(final Context context, final int stepNumber, final boolean saveStep, final ITutorDialogClient client) {
        super(context);

        this.context = context;
        this.stepNumber = stepNumber;
        this.saveStep = saveStep;
        this.client = client;

        // requestWindowFeature must come before setContentView, because calling it after content
        // is set throws AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tutor_layout);
        // Stretches the dialog to the full screen width while the height keeps the window default.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);

        // Runs in the constructor, so the client is asked for the step once, before the dialog is
        // shown.
        this.initForm();
    }

    private void initForm() {
        TutorStep data = this.client.tutorGetStep(this.context, this.stepNumber);

        TextView view = findViewById(R.id.titleTutor);
        view.setText(data.title);
        view = findViewById(R.id.tutorTextField);
        view.setText(data.text);

        findViewById(R.id.buttonTutorForward).setOnClickListener(onCancelHandler);
    }

    View.OnClickListener onCancelHandler = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The step is saved only on the forward button and only when saveStep is set. Back and
            // other dismissals do not save it.
            if (saveStep)
                client.tutorSetStepViewed(stepNumber);
            dismiss();
        }
    };

    @Override
    public void dismiss() {

        // Drops the activity reference so a dismissed dialog no longer holds it.
        this.context = null;
        super.dismiss();
    }
}
