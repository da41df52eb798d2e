package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' DFP request: an AdRequest with custom targeting.
 */
public class PublisherAdRequest extends AdRequest {

    public static class Builder {
        private final PublisherAdRequest request = new PublisherAdRequest();

        public Builder addCustomTargeting(String key, String value) {
            request.customTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return request;
        }
    }
}
