package com.fenvitor.playerlibrary.model;

/** AdsWizz audio ad played in the player. */
public class AdsWizzAdConfig extends EmbeddedAdConfig {
}
