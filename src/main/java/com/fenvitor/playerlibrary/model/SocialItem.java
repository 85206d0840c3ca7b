package com.fenvitor.playerlibrary.model;

/** A social link (page or channel of a social network). */
public class SocialItem {
    private String id;
    private String name;
    private String url;

    public String getId() { return id; }

    public String getName() { return name; }

    public String getUrl() { return url; }
}
