package com.fenvitor.playerlibrary.model;

/** AdMob interstitial. */
public class AdmobInterstitialConfig extends TriggeredAdConfig {
}
