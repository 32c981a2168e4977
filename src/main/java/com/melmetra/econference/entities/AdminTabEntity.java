/*
 * Holds one admin tab as a serializable bean: the text shown for the tab and the rows listed under
 * it, both null until set and stored as given.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class AdminTabEntity implements Serializable
{
    private String displayText;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show through
     * this tab.
     */
    private ArrayList<AdminRowEntity> tabContentRows;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public ArrayList<AdminRowEntity> getTabContentRows() {
        return tabContentRows;
    }

    public void setTabContentRows(ArrayList<AdminRowEntity> tabContentRows) {
        this.tabContentRows = tabContentRows;
    }
}
