/*
 * Holds one agenda action's id, label and status; it is Serializable so that AgendaDetail, which
 * keeps a list of them, can be serialized.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;

/**
 * One action offered on the agenda detail screen (1 check-in, 2 follow-up); status 1 means done.
 */
public class Action implements Serializable
{
    private int actionId;
    private String displayText;
    /**
     * Compared with 1 to decide whether the action is done; 0 is the value before a setter runs.
     */
    private int status;

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
