package com.fenvitor.playerlibrary.model;

/** Facebook Audience Network interstitial. */
public class FacebookInterstitialConfig extends TriggeredAdConfig {
}
