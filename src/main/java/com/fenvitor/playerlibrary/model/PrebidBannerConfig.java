package com.fenvitor.playerlibrary.model;

/** Prebid banner, served through DFP. */
public class PrebidBannerConfig extends BannerAdConfig {
}
