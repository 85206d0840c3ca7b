package com.fenvitor.playerlibrary.model;

/** AdMob rewarded video. */
public class AdmobRewardedConfig extends TriggeredAdConfig {
}
