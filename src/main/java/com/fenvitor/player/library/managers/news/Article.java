/*
 * A read-only news article whose getters expose its text, image, date and source; no method here
 * assigns the fields, so each getter returns null until they are filled from outside.
 */
package com.fenvitor.player.library.managers.news;

import java.util.Date;

/**
 * A news article of a station, with the source it was taken from.
 */
public class Article {

    private String id;
    private String website;
    private String articleTitle;
    private String articleText;
    private String articleImage;
    private Date date;
    private Source source;

    public String getId() {
        return id;
    }

    public String getWebsite() {
        return website;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleText() {
        return articleText;
    }

    public String getArticleImage() {
        return articleImage;
    }

    public Date getDate() {
        return date;
    }

    public Source getSource() {
        return source;
    }

    /** Where an article comes from. */
    public static class Source {

        /**
         * The kinds of feed an article can come from; a Source whose type was never filled returns
         * null from getType.
         */
        public enum Type {RSS, TWITTER, FACEBOOK, YOUTUBE, INSTAGRAM, PRESS}

        private Type type;

        public Type getType() {
            return type;
        }
    }
}
