/*
 * Plain serializable bean for one agenda entry: schedule strings, room and track fields, image
 * URLs, and lists of speakers and actions. Setters store values as given and getters return them
 * unchanged, so dates, times and colours stay unparsed strings and any conversion happens in the
 * code that displays them.
 */
package com.melmetra.econference.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The details of one agenda entry, as returned by api/AgendaDetail.
 */
public class AgendaDetail implements Serializable
{
    private int agendaId;
    private String name;
    private int eventId;
    /**
     * Date and both times are kept as raw strings; nothing here parses or orders them.
     */
    private String startDate;
    private String startTime;
    private String stopTime;
    private String description;
    /**
     * Room text as delivered; no lookup of map images happens here.
     */
    private String roomInfo;
    private String trackName;
    /**
     * An int here, while AgendaEntity keeps its trackId as a String, so comparing the two needs a
     * conversion.
     */
    private int trackId;
    /**
     * Colour is kept as text; parsing it into a colour value happens elsewhere.
     */
    private String trackColor;
    /**
     * The four image URLs are stored as given; empty or null values are not checked.
     */
    private String nameImageUrl;
    private String timeImageUrl;
    private String roomImageUrl;
    private String pdfImageUrl;
    /**
     * Null until set; the getter returns the stored list itself, so changes through it change this
     * object.
     */
    private ArrayList<SpeakerChildEntity> speakers;
    /**
     * Also null until set; each Action carries its own done status.
     */
    private ArrayList<Action> actions;

    public int getAgendaId() {
        return agendaId;
    }

    public void setAgendaId(int agendaId) {
        this.agendaId = agendaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(String roomInfo) {
        this.roomInfo = roomInfo;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getTrackColor() {
        return trackColor;
    }

    public void setTrackColor(String trackColor) {
        this.trackColor = trackColor;
    }

    public String getNameImageUrl() {
        return nameImageUrl;
    }

    public void setNameImageUrl(String nameImageUrl) {
        this.nameImageUrl = nameImageUrl;
    }

    public String getTimeImageUrl() {
        return timeImageUrl;
    }

    public void setTimeImageUrl(String timeImageUrl) {
        this.timeImageUrl = timeImageUrl;
    }

    public String getRoomImageUrl() {
        return roomImageUrl;
    }

    public void setRoomImageUrl(String roomImageUrl) {
        this.roomImageUrl = roomImageUrl;
    }

    public String getPdfImageUrl() {
        return pdfImageUrl;
    }

    public void setPdfImageUrl(String pdfImageUrl) {
        this.pdfImageUrl = pdfImageUrl;
    }

    public ArrayList<SpeakerChildEntity> getSpeakers() {
        return speakers;
    }

    public void setSpeakers(ArrayList<SpeakerChildEntity> speakers) {
        this.speakers = speakers;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }
}
