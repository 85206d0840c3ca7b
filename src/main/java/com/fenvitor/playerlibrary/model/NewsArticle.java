/*
 * NewsArticle holds a smart-news article with its source, date and categories. A SocialNews feed
 * lists these articles. There are no setters, so the values come only from whatever fills the
 * fields.
 */
package com.fenvitor.playerlibrary.model;

import java.util.Date;
import java.util.List;

/** A smart-news article. */
public class NewsArticle {
    private String id;
    private String title;
    private String description;
    private String image;
    private String link;
    /** A SourceTypeEnum name, e.g. "RSS". */
    private String sourceType;
    private Date date;
    private List<Category> categories;

    public String getId() { return id; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getImage() { return image; }

    public String getLink() { return link; }

    /**
     * The value is returned as the raw string. To compare it with Event.SourceTypeEnum, match it
     * against that enum's names, for example "RSS".
     */
    public String getSourceType() { return sourceType; }

    public Date getDate() { return date; }

    /**
     * Returns the stored list itself, or null when no categories were set.
     */
    public List<Category> getCategories() { return categories; }

    /** A news category. */
    public static class Category {
        private String id;

        public String getId() { return id; }
    }
}
