package com.fenvitor.playerlibrary.model;

/** Application-wide configuration from the player API. */
public class Application {
    /** Seconds between play and the on-play interstitial. */
    private Integer interstitialOnPlayDelay;

    public Integer getInterstitialOnPlayDelay() { return interstitialOnPlayDelay; }
}
