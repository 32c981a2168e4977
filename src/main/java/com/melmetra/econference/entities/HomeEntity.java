/*
 * Serializable bean for one home-screen tile. It carries the tile's grid placement as row and
 * column numbers, an image referenced by both id and url, a title, and a link together with how
 * that link is followed. The int fields default to 0 and the strings to null until set, and
 * nothing here checks that the link text fits its link type.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;

/**
 * One home tile. linkTypeId 1 opens link in a browser, 2 switches tab ("Title:Value").
 */
public class HomeEntity implements Serializable
{
    private int id;
    /**
     * Grid position of the tile; lastRowCell is a separate flag the caller sets, not something
     * derived from rowNum here.
     */
    private int rowNum;
    private int columnNum;
    private int imageId;
    private String imageUrl;
    private String title;
    /**
     * Holds either a browser address or, for link type 2, the "Title:Value" text, so its format
     * depends on linkTypeId.
     */
    private String link;
    private int linkTypeId;
    private String linkTypeName;
    private boolean lastRowCell;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getLinkTypeId() {
        return linkTypeId;
    }

    public void setLinkTypeId(int linkTypeId) {
        this.linkTypeId = linkTypeId;
    }

    public String getLinkTypeName() {
        return linkTypeName;
    }

    public void setLinkTypeName(String linkTypeName) {
        this.linkTypeName = linkTypeName;
    }

    public boolean isLastRowCell() {
        return lastRowCell;
    }

    public void setLastRowCell(boolean lastRowCell) {
        this.lastRowCell = lastRowCell;
    }
}
