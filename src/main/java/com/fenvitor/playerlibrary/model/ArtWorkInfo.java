package com.fenvitor.playerlibrary.model;

/** Artwork found for a now-playing track. */
public class ArtWorkInfo {
    private String imageUrl;

    public String getImageUrl() { return imageUrl; }
}
