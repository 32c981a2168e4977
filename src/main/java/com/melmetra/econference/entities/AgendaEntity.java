/*
 * Serves as one node of the agenda tree: a day, a track or a session, as the class comment says.
 * Children form the tree, leaf marks a session, and favorite, singleRow and expanded hold list
 * state alongside the data, so they are serialized too. Identity depends on id alone: equals and
 * hashCode ignore every other field, so copies of a session in different tabs count as the same
 * session.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;
import java.util.List;

/**
 * An agenda node: a day, a track or a session. Children stay null until set; leaf marks a session.
 */
public class AgendaEntity implements Serializable
{
    private int id;
    private String displayText;
    private String subTitle;
    /**
     * A String here, unlike the int trackId of AgendaDetail.
     */
    private String trackId;
    private String color;
    private String startTime;
    private String stopTime;
    private String startDate;
    private String roomInfo;
    /**
     * Null until set, including for leaves; code that walks the tree has to check for null.
     */
    private List<AgendaEntity> children;
    /**
     * Marks whether the session is a favourite; it does not affect equals, so a favourite and a
     * non-favourite copy of a session are equal.
     */
    private boolean favorite;
    private boolean leaf;
    private boolean singleRow;
    /**
     * Expansion state lives in the entity, so it survives as long as the entity does and is
     * serialized with it.
     */
    private boolean expanded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(String roomInfo) {
        this.roomInfo = roomInfo;
    }

    public List<AgendaEntity> getChildren() {
        return children;
    }

    public void setChildren(List<AgendaEntity> children) {
        this.children = children;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isSingleRow() {
        return singleRow;
    }

    public void setSingleRow(boolean singleRow) {
        this.singleRow = singleRow;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Sessions are the same when their ids are (My Schedule removes a tab's copy by equals). */
    @Override
    public boolean equals(Object o) {
        // Only id is compared. For example, two nodes with id 12 but different texts or days are
        // equal; because instanceof is used, subclasses compare equal to this class too.
        return o instanceof AgendaEntity && ((AgendaEntity) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id, which matches equals, so sets and maps of entities merge nodes that share an
        // id.
        return id;
    }

    @Override
    public String toString() {
        // Includes children, so printing a node prints its whole subtree through each child's
        // toString.
        return "AgendaEntity{" +
                "id=" + id +
                ", displayText='" + displayText + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", trackId='" + trackId + '\'' +
                ", color='" + color + '\'' +
                ", startTime='" + startTime + '\'' +
                ", stopTime='" + stopTime + '\'' +
                ", startDate='" + startDate + '\'' +
                ", roomInfo='" + roomInfo + '\'' +
                ", children=" + children +
                ", favorite=" + favorite +
                ", leaf=" + leaf +
                ", singleRow=" + singleRow +
                ", expanded=" + expanded +
                '}';
    }
}
