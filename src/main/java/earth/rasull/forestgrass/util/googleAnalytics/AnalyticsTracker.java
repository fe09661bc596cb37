/*
 * Tracker type that AnalyticsHelper creates and IAnalyticsClient supplies. It takes a page name
 * through setScreenName.
 */
package earth.rasull.forestgrass.util.googleAnalytics;

public class AnalyticsTracker {
    public void setScreenName(String pageName) {
    }
}
