package com.fenvitor.playerlibrary.model;

/** Prebid interstitial. */
public class PrebidInterstitialConfig extends TriggeredAdConfig {
}
