/*
 * Serializable bean for one speaker in a tab's list: id, name, company, title, an image referenced
 * by both id and url, and the speaker type given as both a name and an id. Every field is a
 * String, including the ids, and none has a default, so unset fields read back as null.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;

/**
 * One speaker row of a speaker tab.
 */
public class SpeakerChildEntity implements Serializable
{
    private String id;
    private String name;
    private String company;
    private String title;
    /**
     * Image id and image url are stored separately, and nothing here keeps them consistent with
     * each other.
     */
    private String imageId;
    private String imageUrl;
    /**
     * Type name and type id likewise travel as two independent strings.
     */
    private String speakerType;
    private String speakerTypeId;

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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSpeakerType() {
        return speakerType;
    }

    public void setSpeakerType(String speakerType) {
        this.speakerType = speakerType;
    }

    public String getSpeakerTypeId() {
        return speakerTypeId;
    }

    public void setSpeakerTypeId(String speakerTypeId) {
        this.speakerTypeId = speakerTypeId;
    }
}
