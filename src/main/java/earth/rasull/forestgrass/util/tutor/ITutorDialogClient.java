package earth.rasull.forestgrass.util.tutor;

import android.content.Context;

import earth.rasull.forestgrass.util.tutor.data.TutorStep;

/**
 * Supplies tutorial steps to TutorDialog and records which ones were viewed. Step numbers start at
 * 1.
 */
public interface ITutorDialogClient {

    /**
     * получить очередной шаг тутора.
     *
     * @param context      текущий контекст
     * @param stepNumber   номер шага, начинается с 1
     * @return TutorStep с подготовленной информацией тутора (title, text)
     */
    TutorStep tutorGetStep(final Context context, final int stepNumber);

    /**
     * Пометить шаг тутора "просмотренным" и на будущее.
     * Число stepNumber больше предыдущего, начинается с 1.
     */
    void tutorSetStepViewed(final int stepNumber);
}
