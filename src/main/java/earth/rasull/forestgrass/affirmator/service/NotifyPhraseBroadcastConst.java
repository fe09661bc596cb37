/*
 * Holds the intent action string set on intents that open the phrase screen.
 */
package earth.rasull.forestgrass.affirmator.service;

public class NotifyPhraseBroadcastConst {
    public final static String SHOW_PHRASE = "earth.rasull.forestgrass.affirmator.service.AFFIRMATOR_PHRASE_RECEIVER";
}
