package com.fenvitor.playerlibrary.model;

import java.util.List;

/** A station channel: a group of streams (live programs, podcasts, videos). */
public class Channel {
    private String id;
    private String name;
    private String description;
    private String image;
    private List<Stream> streams;
    private Boolean premiumContent;
    private Integer priority;
    private String quality;
    private Boolean autoPlayNext;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    /** The streams; each one without a channel yet (e.g. read from JSON) is linked to this channel. */
    public List<Stream> getStreams() { return linkStreams(streams); }

    /** Streams that already have a channel keep it. */
    public void setStreams(List<Stream> streams) { this.streams = linkStreams(streams); }

    private List<Stream> linkStreams(List<Stream> list) {
        if (list != null) {
            for (Stream stream : list) {
                if (stream.getChannel() == null) stream.setChannel(this);
            }
        }
        return list;
    }

    public Boolean getPremiumContent() { return premiumContent; }

    public void setPremiumContent(Boolean premiumContent) { this.premiumContent = premiumContent; }

    public Integer getPriority() { return priority; }

    public void setPriority(Integer priority) { this.priority = priority; }

    public String getQuality() { return quality; }

    public void setQuality(String quality) { this.quality = quality; }

    /** Whether the next stream of this channel plays when one ends. */
    public Boolean getAutoPlayNext() { return autoPlayNext; }
}
