/*
 * Event is a plain data holder for one statistics event, and Statistic sends a batch of these
 * under its own send time. Enums classify each event by what happened, its kind, the network, the
 * news source and the screen it came from. Callers fill an Event through setters. Only name and
 * type have getters here, so most fields cannot be read back through this class.
 */
package com.fenvitor.playerlibrary.model;

import java.util.Date;

/** One statistics event as uploaded. */
public class Event {

    /** What happened. */
    public enum NameEnum {
        // player events and actions
        PLAY, PAUSE, STOP, END, ERROR, PREVIOUS, NEXT, DOWNLOAD, ENTRY, START_AUDIO_RECORDING,
        STREAM_DEEP_LINK, SHARE, SOCIAL, CALL, POLL_VOTED, QUALITY, LANGUAGE, SLEEP_TIMER,
        PLAY_ALARM_CLOCK, ALARM_CLOCK, PUSH_OPEN_APP, VIEW_TAP, INSTALL, LAYOUT,
        // screens
        REACT, SPLASH, STATION, SETTINGS, PROGRAMS_LIST, NEWS_LIST, SOCIAL_LIST, NOTIFICATIONS_LIST,
        PLAY_LIST, NEWS_DETAIL, WEBAPP, WEBLINK, SMART_NEWS_LIST, SMART_NEWS_DETAIL, SMART_NEWS,
        CHAT_LIST, PRESS_ARTICLE, PRESS_CATEGORY, PREMIUM, TAB,
        // settings, sharing and purchases
        NOTIFICATIONS, SHARE_DIALOG_YES, SHARE_DIALOG_NO, PURCHASE_PREMIUM, PURCHASE_CANCEL,
        PURCHASE_RESULT_OK, PURCHASE_RESULT_FAILED, PURCHASE_RESULT_CANCELED,
        // SMS authentication and timings
        SMS_AUTH, SMS_AUTH_OK, SMS_AUTH_CANCEL, APPLICATION
    }

    /** The kind of event. */
    public enum TypeEnum { VIEW, PLAYER, ACTION, ERROR, TIME }

    /** The connection when the event was tracked. */
    public enum NetworkEnum { WIFI, MOBILE, NONE }

    /** Where a news item came from. */
    public enum SourceTypeEnum { RSS, TWITTER, FACEBOOK, YOUTUBE, INSTAGRAM, PRESS }

    /** The player or list screen the action came from. */
    public enum ScreenEnum { PLAYER, MINI_PLAYER, MICRO_PLAYER, STREAM, PREVIEW, LIST }

    /**
     * The time the event was tracked, kept apart from the Statistic timestamp, which marks when
     * the batch was sent.
     */
    private Date timestamp;
    /**
     * Left null until setName is called; getName and getType are the only ways back to a value.
     */
    private NameEnum name;
    private TypeEnum type;
    private NetworkEnum network;
    private SourceTypeEnum sourceType;
    private ScreenEnum screen;
    /** Seconds. */
    private long duration;
    /**
     * The remaining string fields stay null unless their setter is called.
     */
    private String stationId;
    private String itemName;
    private String itemId;
    private String streamId;
    private String application;
    private String phoneNumber;
    private String url;
    private String value;
    private String referer;
    private String message;
    private String messageDetails;

    /**
     * Nothing here checks that the name fits the type, so a caller may pair, for example,
     * NameEnum.PLAY with TypeEnum.VIEW.
     */
    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

    public NameEnum getName() { return name; }

    public void setName(NameEnum name) { this.name = name; }

    public TypeEnum getType() { return type; }

    public void setType(TypeEnum type) { this.type = type; }

    public void setNetwork(NetworkEnum network) { this.network = network; }

    public void setSourceType(SourceTypeEnum sourceType) { this.sourceType = sourceType; }

    public void setScreen(ScreenEnum screen) { this.screen = screen; }

    public void setDuration(long duration) { this.duration = duration; }

    public void setStationId(String stationId) { this.stationId = stationId; }

    public void setItemName(String itemName) { this.itemName = itemName; }

    public void setItemId(String itemId) { this.itemId = itemId; }

    public void setStreamId(String streamId) { this.streamId = streamId; }

    public void setApplication(String application) { this.application = application; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public void setUrl(String url) { this.url = url; }

    public void setValue(String value) { this.value = value; }

    public void setReferer(String referer) { this.referer = referer; }

    public void setMessage(String message) { this.message = message; }

    public void setMessageDetails(String messageDetails) { this.messageDetails = messageDetails; }
}
