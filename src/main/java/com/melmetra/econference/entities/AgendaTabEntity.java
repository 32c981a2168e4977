/*
 * Describes one agenda tab as a serializable bean: its label, the agenda entries under it, and two
 * int positions, all plain fields that are set and read back with no checks.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;
import java.util.List;

public class AgendaTabEntity implements Serializable {
    private String displayText;
    private List<AgendaEntity> children;
    /**
     * Both int fields start at 0, and no setter compares them with the size of children, so any
     * value, even a negative one, is stored as given.
     */
    private int selected;
    private int selfIndex;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public List<AgendaEntity> getChildren() {
        return children;
    }

    public void setChildren(List<AgendaEntity> children) {
        this.children = children;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getSelfIndex() {
        return selfIndex;
    }

    public void setSelfIndex(int selfIndex) {
        this.selfIndex = selfIndex;
    }
}
