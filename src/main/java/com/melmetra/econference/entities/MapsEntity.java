/*
 * Serializable bean for one map tab with an int id, a name and an image url. toString prints all
 * three, quoting the two strings, so a null name appears as 'null'.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;

/**
 * One map tab: its id (also the offline image cache key), name and image url.
 */
public class MapsEntity implements Serializable
{
    private int id;
    private String name;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Formatted for logs and debugging only; nothing here parses this text back.
     */
    @Override
    public String toString() {
        return "MapsEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
