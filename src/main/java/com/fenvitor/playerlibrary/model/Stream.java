package com.fenvitor.playerlibrary.model;

import java.util.Date;

/** One playable entry of a channel (live stream, podcast episode, video, call-to-listen, page). */
public class Stream {

    /** The stream's media kind. */
    public enum TypeEnum { YOUTUBE, CTL, HTML, MP3, AAC, MP4, MPG }

    private String id;
    private String name;
    private String description;
    private String image;
    private String url;
    /** Back-reference set by Channel; not part of the JSON. */
    private transient Channel channel;
    private Boolean live;
    private Boolean showArtWork;
    /** Milliseconds, the unit of the player's progress and seek. */
    private Long duration;
    private Date creationTime;
    private TypeEnum type;

    public String getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getImage() { return image; }

    public String getUrl() { return url; }

    public Channel getChannel() { return channel; }

    void setChannel(Channel channel) { this.channel = channel; }

    public Boolean getLive() { return live; }

    /** Whether the player looks up artwork from the now-playing metadata. */
    public Boolean getShowArtWork() { return showArtWork; }

    public Long getDuration() { return duration; }

    public Date getCreationTime() { return creationTime; }

    public TypeEnum getType() { return type; }
}
