package com.fenvitor.playerlibrary.model;

/** AerServ banner. */
public class AerServBannerConfig extends BannerAdConfig {
}
