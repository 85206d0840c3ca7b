package com.fenvitor.playerlibrary.model;

import java.util.List;

/** An ad shown on player triggers (interstitials, rewarded and embedded ads). */
public abstract class TriggeredAdConfig extends AdvertisingConfig {

    /** The player moments that show the ad. */
    public enum TriggersEnum { PLAY, PAUSE, STREAM_END, SELECT_STATION }

    private List<TriggersEnum> triggers;
    /** Seconds between two ads. */
    private Integer rate;
    /** Seconds after install without ads. */
    private Integer freeTime;
    /** Image URL of the companion ad. */
    private String companionAd;

    public List<TriggersEnum> getTriggers() { return triggers; }

    public Integer getRate() { return rate; }

    public Integer getFreeTime() { return freeTime; }

    public String getCompanionAd() { return companionAd; }
}
