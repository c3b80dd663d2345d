// Stand-in for the IMA SDK's ad (see AdEvent.java): plain values; getClickThruUrl is declared on
// this class, as on the SDK's own ad class. Durations and offsets are in seconds.
package com.google.ads.interactivemedia.v3.api;

/**
 * A plain class with a public constructor, unlike the IMA SDK, where Ad is an interface whose
 * instances the SDK itself supplies.
 */
public class Ad {
    private final String adId;
    private final double duration;
    private final String advertiserName;
    private final String adSystem;
    private final String creativeId;
    private final double skipTimeOffset;
    private final String[] adWrapperIds;
    private final String[] adWrapperCreativeIds;
    private final String[] adWrapperSystems;
    private final AdPodInfo adPodInfo;
    private final String clickThruUrl;

    public Ad(String adId, double duration, String advertiserName, String adSystem, String creativeId,
              double skipTimeOffset, String[] adWrapperIds, String[] adWrapperCreativeIds,
              String[] adWrapperSystems, AdPodInfo adPodInfo, String clickThruUrl) {
        this.adId = adId;
        this.duration = duration;
        this.advertiserName = advertiserName;
        this.adSystem = adSystem;
        this.creativeId = creativeId;
        this.skipTimeOffset = skipTimeOffset;
        this.adWrapperIds = adWrapperIds;
        this.adWrapperCreativeIds = adWrapperCreativeIds;
        this.adWrapperSystems = adWrapperSystems;
        this.adPodInfo = adPodInfo;
        this.clickThruUrl = clickThruUrl;
    }

    public String getAdId() { return adId; }
    public double getDuration() { return duration; }
    public String getAdvertiserName() { return advertiserName; }
    public String getAdSystem() { return adSystem; }
    public String getCreativeId() { return creativeId; }
    public double getSkipTimeOffset() { return skipTimeOffset; }
    public String[] getAdWrapperIds() { return adWrapperIds; }
    public String[] getAdWrapperCreativeIds() { return adWrapperCreativeIds; }
    public String[] getAdWrapperSystems() { return adWrapperSystems; }
    public AdPodInfo getAdPodInfo() { return adPodInfo; }
    public String getClickThruUrl() { return clickThruUrl; }
}
