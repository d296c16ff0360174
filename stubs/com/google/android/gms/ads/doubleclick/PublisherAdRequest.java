/*
 * Stand-in for the Google Mobile Ads SDK's PublisherAdRequest (play-services-ads), which no registry
 * here serves: one request for an ad.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private final String contentUrl;

    private PublisherAdRequest(Builder builder) {
        this.contentUrl = builder.contentUrl;
    }

    @Override
    public String toString() {
        return "PublisherAdRequest{contentUrl=" + contentUrl + "}";
    }

    public static final class Builder {

        private String contentUrl;

        /** The URL of the content beside which the ad is shown. */
        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
