package earth.rasull.forestgrass.affirmator.core.controller.restartService;

/**
 * Data about change which was made by user while SessionCreators restart.
 */
public class RestartServiceData {
    /**
     * Filled by RestartServiceHelper.setLastUpdateData and read back via getChangedWhileRestart.
     */
    public String messageOnResult;

    public RestartServiceData(String messageOnResult) {
        this.messageOnResult = messageOnResult;
    }
}
