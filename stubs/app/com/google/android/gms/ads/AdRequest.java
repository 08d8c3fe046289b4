/*
 * Stand-in for the ad service's request (com.google.android.gms.ads.AdRequest), which no
 * registry serves. It carries nothing; AdView.loadAd ignores it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
