package com.fenvitor.playerlibrary.model;

/** AerServ interstitial. */
public class AerServInterstitialConfig extends TriggeredAdConfig {
}
