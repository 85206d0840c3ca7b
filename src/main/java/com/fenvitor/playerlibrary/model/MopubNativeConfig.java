package com.fenvitor.playerlibrary.model;

/** MoPub native ad. */
public class MopubNativeConfig extends LayoutAdConfig {
}
