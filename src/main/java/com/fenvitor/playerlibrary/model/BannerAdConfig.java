package com.fenvitor.playerlibrary.model;

/** A banner ad. */
public abstract class BannerAdConfig extends LayoutAdConfig {
}
