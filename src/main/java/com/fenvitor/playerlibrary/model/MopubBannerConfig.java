package com.fenvitor.playerlibrary.model;

/** MoPub banner. */
public class MopubBannerConfig extends BannerAdConfig {
}
