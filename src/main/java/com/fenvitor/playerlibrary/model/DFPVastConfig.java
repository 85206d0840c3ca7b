package com.fenvitor.playerlibrary.model;

/** DFP VAST ad played in the player through IMA; the ad unit is the VAST tag URL. */
public class DFPVastConfig extends EmbeddedAdConfig {
}
