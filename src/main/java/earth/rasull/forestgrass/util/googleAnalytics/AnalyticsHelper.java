/*
 * Keeps one AnalyticsTracker in a static field, created by the first init call and kept across
 * later calls. The static register methods are entry points for page, phrase, group and article
 * events.
 */
package earth.rasull.forestgrass.util.googleAnalytics;

/**
 * Class Analytics Helper Implementation
 */
public class AnalyticsHelper {
    /**
     * Static, so every caller shares the same tracker.
     */
    private static AnalyticsTracker tracker;

    /**
     * Initialization. Creates the tracker once.
     */
    public static void init(IAnalyticsClient client) {
        // Repeated init calls keep the tracker from the first call.
        if (AnalyticsHelper.tracker == null) {
            tracker = new AnalyticsTracker();
        }
    }

    public static void registerPage(String pageName) {
    }

    public static void registerLoadNewPhrases(int counter) {
    }

    public static void registerAttemptLoadNewPhrases() {
    }

    public static void registerShowNextPhrase(String phrase) {

    }

    public static void registerSendPhrase(String phrase) {

    }

    public static void registerSharePhrase(String phrase) {

    }

    public static void registerCreatePhrase(String phrase) {

    }

    public static void registerCreateGroup(String group) {

    }

    public static void registerShareArticle(String url){

    }
}
