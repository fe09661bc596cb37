package com.google.android.gms.ads;

import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's RequestConfiguration (play-services-ads, not served by
 * any registry). No ad is requested, so the test device ids are not kept.
 */
public class RequestConfiguration {

    private RequestConfiguration() {
    }

    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
