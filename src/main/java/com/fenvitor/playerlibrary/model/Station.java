package com.fenvitor.playerlibrary.model;

/** A station as served by the player API. */
public class Station {
    private String id;
    private String name;
    private String phone;
    private String chatTopic;
    private Boolean downloadsDisabled;

    public String getId() { return id; }

    public String getName() { return name; }

    /** The call-to-listen phone number. */
    public String getPhone() { return phone; }

    public String getChatTopic() { return chatTopic; }

    public Boolean getDownloadsDisabled() { return downloadsDisabled; }
}
