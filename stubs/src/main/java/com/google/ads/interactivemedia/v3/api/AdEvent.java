// Stand-in for the IMA SDK (an ad service, not served by Maven Central): the plain ad event that an
// app's ad loader hands over, with its type and its ad, which is null for events of no one ad.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    public enum AdEventType {
        ALL_ADS_COMPLETED, AD_BREAK_ENDED, LOADED, COMPLETED, CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED, RESUMED, STARTED, AD_PROGRESS, AD_BUFFERING, AD_BREAK_STARTED,
        AD_BREAK_FETCH_ERROR, CLICKED, CUEPOINTS_CHANGED, FIRST_QUARTILE, LOG, AD_BREAK_READY,
        MIDPOINT, PAUSED, SKIPPABLE_STATE_CHANGED, SKIPPED, TAPPED, ICON_TAPPED,
        ICON_FALLBACK_IMAGE_CLOSED, THIRD_QUARTILE, AD_PERIOD_STARTED, AD_PERIOD_ENDED, IMPRESSION
    }

    private final AdEventType type;
    private final Ad ad;

    public AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }
}
