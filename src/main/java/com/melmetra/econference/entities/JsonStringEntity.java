/*
 * Maps one ORMLite table row that holds a raw JSON string, tagged with an int displayId that the
 * database keeps unique.
 */
package com.melmetra.econference.entities;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class JsonStringEntity implements Serializable
{
    /**
     * Seven int tags, numbered 1 to 7, each named after an app screen.
     */
    public static final int HOME = 1, AGENDA = 2, SPEAKERS = 3, MAPS = 4, ATTENDEE = 5, ADMIN = 6, MENU = 7;
    /**
     * With generatedId, ORMLite assigns this key when the row is created, so a new object's id
     * stays 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String jsonString;

    /**
     * unique=true makes the database reject a second row with the same displayId.
     */
    @DatabaseField(unique = true)
    private int displayId;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getJsonString()
    {
        return jsonString;
    }

    public void setJsonString(String jsonString)
    {
        this.jsonString = jsonString;
    }

    public int getDisplayId()
    {
        return displayId;
    }

    public void setDisplayId(int displayId)
    {
        this.displayId = displayId;
    }
}
