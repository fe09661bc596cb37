/*
 * Integer step ids, passed as stepId to TutorDataHelper.getStep to choose its case.
 */
package earth.rasull.forestgrass.affirmator.core.model.tutor;

public class TutorStepConst {
    public static final int ID_PHRASES = 1;
    public static final int ID_SETTINGS = 2;
    public static final int ID_SHARE_BOX = 3;
    public static final int ID_WIDGET_SETTINGS = 4;
}
