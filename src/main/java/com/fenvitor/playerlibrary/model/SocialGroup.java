package com.fenvitor.playerlibrary.model;

import java.util.List;

/** A group of a station's social links. */
public class SocialGroup {
    private String id;
    private String name;
    private List<SocialItem> items;
}
