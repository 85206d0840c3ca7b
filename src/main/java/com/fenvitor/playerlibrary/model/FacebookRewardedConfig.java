package com.fenvitor.playerlibrary.model;

/** Facebook Audience Network rewarded video. */
public class FacebookRewardedConfig extends TriggeredAdConfig {
}
