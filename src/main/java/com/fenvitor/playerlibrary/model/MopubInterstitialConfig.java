package com.fenvitor.playerlibrary.model;

/** MoPub interstitial. */
public class MopubInterstitialConfig extends TriggeredAdConfig {
}
