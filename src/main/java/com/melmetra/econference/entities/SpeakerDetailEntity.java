/*
 * Serializable bean with one speaker's full profile: id, name, title, company, photo url,
 * biography and three social-profile urls. The fields id through imageUrl start as null. Bio and
 * the three urls start as the empty string, so a reader can call isEmpty or length on them without
 * a null check when they were never set.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;

/**
 * A speaker's details. Bio and the social links start empty, since setData reads them even when the server sent none.
 */
public class SpeakerDetailEntity implements Serializable
{
    private String id;
    private String name;
    private String title;
    private String company;
    private String imageUrl;
    /**
     * The setters store whatever they are given, including null, so the empty default only covers
     * the never-set case.
     */
    private String bio = "";
    private String facebookUrl = "";
    private String twitterUrl = "";
    private String linkedInUrl = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getLinkedInUrl() {
        return linkedInUrl;
    }

    public void setLinkedInUrl(String linkedInUrl) {
        this.linkedInUrl = linkedInUrl;
    }
}
