package earth.rasull.forestgrass.util.googleAnalytics;

/**
 * Source of a default SomeTracker, handed to AnalyticsHelper.init.
 */
public interface IAnalyticsClient {
    public SomeTracker getDefaultTracker();
}
