package earth.rasull.forestgrass.util.googleAnalytics;

/**
 * Source of a default AnalyticsTracker, handed to AnalyticsHelper.init.
 */
public interface IAnalyticsClient {
    public AnalyticsTracker getDefaultTracker();
}
