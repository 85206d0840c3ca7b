package com.fenvitor.playerlibrary.model;

import java.util.Date;

/** A comment of a chat topic; the server gives a posted comment its id. */
public class ChatComment {
    private String id;
    private String userId;
    private String userName;
    private String message;
    private Date date;

    public ChatComment(String userId, String userName, String message, Date date) {
        this.userId = userId;
        this.userName = userName;
        this.message = message;
        this.date = date;
    }

    public String getId() { return id; }

    public String getUserName() { return userName; }

    public String getMessage() { return message; }

    public Date getDate() { return date; }
}
