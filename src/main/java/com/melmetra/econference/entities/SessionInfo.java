/*
 * Serializable holder for the signed-in state: the access token and its type, the event id, name
 * and date, the user name and an admin flag. Because it is Serializable, it can be stored whole in
 * a Bundle or an Intent extra. Every field is a plain string except admin.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;

/**
 * The signed-in session passed between screens.
 */
public class SessionInfo implements Serializable
{
    private String accessToken;
    /**
     * Stored exactly as given; no default type is filled in, so it is null until set.
     */
    private String tokenType;
    private String eventId;
    private String userName;
    private String eventName;
    private String eventDate;
    /**
     * Defaults to false, so a session built without a call to setAdmin reads as non-admin through
     * isAdmin.
     */
    private boolean admin;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
