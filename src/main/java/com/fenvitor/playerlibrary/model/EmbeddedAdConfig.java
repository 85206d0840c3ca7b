package com.fenvitor.playerlibrary.model;

/** An ad played inside the player (audio or video), not as a separate screen. */
public abstract class EmbeddedAdConfig extends TriggeredAdConfig {
}
