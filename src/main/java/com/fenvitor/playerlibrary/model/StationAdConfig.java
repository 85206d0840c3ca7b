package com.fenvitor.playerlibrary.model;

import java.util.List;
import java.util.Map;

/** A station's ad setup at station, channel, stream and view level. */
public class StationAdConfig {
    private List<AdvertisingConfig> stationAds;
    /** Key: channel id. */
    private Map<String, List<AdvertisingConfig>> channelAds;
    /** Key: stream id. */
    private Map<String, List<AdvertisingConfig>> streamAds;
    /** Key: the view's ad unit name, e.g. "player_ad_" + station id. */
    private Map<String, AdvertisingConfig> viewAds;
    /** DFP custom targeting key/value pairs. */
    private Map<String, String> dfpKeyTags;

    public List<AdvertisingConfig> getStationAds() { return stationAds; }

    public Map<String, List<AdvertisingConfig>> getChannelAds() { return channelAds; }

    public Map<String, List<AdvertisingConfig>> getStreamAds() { return streamAds; }

    public Map<String, AdvertisingConfig> getViewAds() { return viewAds; }

    public Map<String, String> getDfpKeyTags() { return dfpKeyTags; }
}
