// Stand-in for the IMA SDK's pod info (see AdEvent.java): the ad's place in its break (from 1), the
// break's ad count, and the break's index (0 pre-roll, -1 post-roll, mid-rolls from 1).
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {
    private final int adPosition;
    private final int totalAds;
    private final int podIndex;

    public AdPodInfo(int adPosition, int totalAds, int podIndex) {
        this.adPosition = adPosition;
        this.totalAds = totalAds;
        this.podIndex = podIndex;
    }

    public int getAdPosition() { return adPosition; }
    public int getTotalAds() { return totalAds; }
    public int getPodIndex() { return podIndex; }
}
