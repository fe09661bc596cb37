/*
 * Builds the title and text of a tutorial step from string resources. getStep picks a title and a
 * list of resource strings for the given step id, and getMessage puts those strings into the
 * numbered placeholders of the step's template.
 */
package earth.rasull.forestgrass.affirmator.core.model.tutor;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.tutor.data.TutorStep;

import java.util.ArrayList;
import java.util.List;

public class TutorDataHelper {

    /**
     * A field that no case sets keeps whatever TutorStep starts it with: ID_SETTINGS sets no
     * title, and an id with no case, such as ID_SHARE_BOX, gets neither title nor text.
     */
    public static TutorStep getStep(Context context, int stepId){
        TutorStep tutorStep = new TutorStep();
        List<String> translation = new ArrayList<String>();
        switch (stepId){
            case TutorStepConst.ID_PHRASES :
                tutorStep.title = context.getString(R.string.phrases_groups_title);
                translation.add(context.getString(R.string.myPhrases));
                translation.add(context.getString(R.string.settings_title));
                tutorStep.text = getMessage(
                        context,
                        R.string.tutorPhrases,
                        translation
                );
                break;
            case TutorStepConst.ID_SETTINGS :
                translation.add(context.getString(R.string.settings_phrases_period_msg));
                translation.add(context.getString(R.string.settings_work_period_msg));
                translation.add(context.getString(R.string.action_select_sound));
                translation.add(context.getString(R.string.application_is_worked));
                translation.add(context.getString(R.string.save));
                tutorStep.text = getMessage(
                        context,
                        R.string.tutorSettings,
                        translation
                );
                break;
            case TutorStepConst.ID_WIDGET_SETTINGS :
                tutorStep.title = context.getString(R.string.widgetSettings);
                tutorStep.text = getMessage(
                        context,
                        R.string.tutorWidgetSettings,
                        translation
                );
                break;
        }
        return tutorStep;
    }

    /**
     * Each "{i}" token is replaced by texts[i], in list order; e.g. "Open {0} in {1}" with
     * ["A","B"] gives "Open A in B". An empty list, as for the widget step, returns the template
     * unchanged.
     */
    private static String getMessage(Context context, int resId, List<String> texts){
        String msg = context.getString(resId);
        for(int i=0; i<texts.size(); i++){
            msg = msg.replace("{"+String.valueOf(i)+"}", texts.get(i));
        }
        return msg;
    }

}
