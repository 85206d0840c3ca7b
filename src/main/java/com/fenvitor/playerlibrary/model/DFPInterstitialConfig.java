package com.fenvitor.playerlibrary.model;

/** DFP (Google Ad Manager) interstitial. */
public class DFPInterstitialConfig extends TriggeredAdConfig {
}
