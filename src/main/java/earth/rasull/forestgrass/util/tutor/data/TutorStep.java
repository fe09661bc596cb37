package earth.rasull.forestgrass.util.tutor.data;

/**
 * Класс, хранящий информацию тутора.
 *
 */
public class TutorStep {

    /**
     * Текст шага тутора.
     */
    public String text;

    /**
     * Наименование темы тутора.
     */
    public String title;
}
