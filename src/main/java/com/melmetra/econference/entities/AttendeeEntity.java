/*
 * Serializable bean for one attendee row: a user id, display name, company and follow-up type. All
 * four are plain strings with no defaults, so any field the caller never sets reads back as null.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;

/**
 * An attendee, also used for an admin follow-up row.
 */
public class AttendeeEntity implements Serializable
{
    /**
     * The identifier is kept as a string, and nothing here parses or validates it.
     */
    private String userId;
    private String userName;
    private String companyName;
    private String followUpType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getFollowUpType() {
        return followUpType;
    }

    public void setFollowUpType(String followUpType) {
        this.followUpType = followUpType;
    }
}
