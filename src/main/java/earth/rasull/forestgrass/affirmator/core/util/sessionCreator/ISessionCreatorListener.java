package earth.rasull.forestgrass.affirmator.core.util.sessionCreator;

/**
 * Told once when a creator has armed its next alarm.
 */
public interface ISessionCreatorListener {
    void onSessionCreatorFinish(int amountSteps);
}
