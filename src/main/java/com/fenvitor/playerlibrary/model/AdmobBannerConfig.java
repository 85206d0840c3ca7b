package com.fenvitor.playerlibrary.model;

/** AdMob banner. */
public class AdmobBannerConfig extends BannerAdConfig {
}
