/*
 * A statistic record stored in Realm: the constructors set name, type, station id and a UTC
 * timestamp, and every other field is a plain value set afterwards through its setter.
 */
package com.fenvitor.player.library.managers.analytics;

import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;

import java.io.Serializable;
import java.util.Date;

import io.realm.RealmObject;

/**
 * One AudioNow statistic, kept in Realm until it is uploaded as an Event. The name and type are
 * kept as the text of their Event enum constants; the timestamp is the time it was recorded.
 */
public class StatisticEvent extends RealmObject implements Serializable {

    private String name;
    private String type;
    /**
     * Set only by the constructors, from DateUtil.getUTCDate; there is no setter.
     */
    private Date timestamp;
    /**
     * Stays 0 unless setDuration is called.
     */
    private long duration;
    /**
     * Optional details, null unless a caller sets them; the constructors fill only stationId.
     */
    private String stationId, itemName, itemId, streamId, application, phoneNumber, url, value;
    private String referrer, message, messageDetails, network, sourceType, screen;

    /**
     * Realm creates instances through this constructor; every field then stays null or 0, so,
     * unlike the other constructors, it sets no timestamp.
     */
    public StatisticEvent() {
    }

    public StatisticEvent(String name, Event.TypeEnum type, String stationId) {
        this.name = name;
        // The type is required: a null type throws a NullPointerException here, while a null name
        // or station id is stored as null.
        this.type = type.name();
        this.stationId = stationId;
        timestamp = DateUtil.getUTCDate();
    }

    /**
     * The delegating overloads reduce a Station to its id and an enum name to its constant's name,
     * mapping null to null, so all four end in the first constructor.
     */
    public StatisticEvent(String name, Event.TypeEnum type, Station station) {
        this(name, type, station == null ? null : station.getId());
    }

    public StatisticEvent(Event.NameEnum name, Event.TypeEnum type, String stationId) {
        this(name == null ? null : name.name(), type, stationId);
    }

    public StatisticEvent(Event.NameEnum name, Event.TypeEnum type, Station station) {
        this(name == null ? null : name.name(), type, station == null ? null : station.getId());
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Setters store the value with no checks; on a Realm-managed instance they must be called
     * inside a write transaction.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageDetails() {
        return messageDetails;
    }

    public void setMessageDetails(String messageDetails) {
        this.messageDetails = messageDetails;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }
}
