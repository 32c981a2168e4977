/*
 * Groups the speakers under one heading: a display label plus a list of child speaker entries,
 * both held as plain serializable fields with no checks.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class SpeakerEntity implements Serializable
{
    private String displayText;
    /**
     * The setter stores the caller's list reference, and the field is null until it is set.
     */
    private ArrayList<SpeakerChildEntity> speakerChildEntityArrayList;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public ArrayList<SpeakerChildEntity> getSpeakerChildEntityArrayList() {
        return speakerChildEntityArrayList;
    }

    public void setSpeakerChildEntityArrayList(ArrayList<SpeakerChildEntity> speakerChildEntityArrayList) {
        this.speakerChildEntityArrayList = speakerChildEntityArrayList;
    }
}
