package com.fenvitor.playerlibrary.model;

import java.util.Date;

/** A comment of a chat topic. */
public class ChatComment {
    private String id;
    private String topicId;
    private String message;
    private String userName;
    private Date date;
}
