package com.fenvitor.playerlibrary.model;

import java.util.List;

/** A station news feed with its articles. */
public class SocialNews {
    private String id;
    private String name;
    private List<NewsArticle> items;

    public List<NewsArticle> getItems() { return items; }
}
