package com.fenvitor.playerlibrary.model;

import java.util.Date;
import java.util.List;

/** One statistics upload: the send time and a batch of events. */
public class Statistic {
    private Date timestamp;
    private List<Event> events;

    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

    public List<Event> getEvents() { return events; }

    public void setEvents(List<Event> events) { this.events = events; }
}
