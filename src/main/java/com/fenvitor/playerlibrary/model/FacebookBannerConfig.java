package com.fenvitor.playerlibrary.model;

/** Facebook Audience Network banner. */
public class FacebookBannerConfig extends BannerAdConfig {
}
