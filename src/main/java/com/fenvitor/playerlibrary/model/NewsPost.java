/*
 * NewsPost holds a press post with its publish date and an optional nested author. It is read-only
 * through getters.
 */
package com.fenvitor.playerlibrary.model;

import java.util.Date;

/** A press post. */
public class NewsPost {
    private String id;
    private String title;
    private String description;
    private String image;
    private Date publishDate;
    private Author author;

    public String getId() { return id; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getImage() { return image; }

    public Date getPublishDate() { return publishDate; }

    /**
     * Returns null when no author was filled, so calling getAuthor().getName() needs a null check
     * first.
     */
    public Author getAuthor() { return author; }

    /** The post's author. */
    public static class Author {
        private String name;

        public String getName() { return name; }
    }
}
