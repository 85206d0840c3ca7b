package com.fenvitor.playerlibrary.model;

/** DFP (Google Ad Manager) banner. */
public class DFPBannerConfig extends BannerAdConfig {
}
