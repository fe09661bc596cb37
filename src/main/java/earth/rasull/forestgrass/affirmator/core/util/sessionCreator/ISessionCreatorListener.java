package earth.rasull.forestgrass.affirmator.core.util.sessionCreator;

/**
 * Told once when a session creator has set its next alarm.
 */
public interface ISessionCreatorListener {
    void onSessionCreatorFinish(int amountSteps);
}
