package com.melmetra.econference.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One course row of an admin tab with the attendees who asked for a follow-up. The list stays null until it is set.
 */
public class AdminRowEntity implements Serializable
{
    private String courseName;
    private int courseId;
    private ArrayList<AttendeeEntity> children;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public ArrayList<AttendeeEntity> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<AttendeeEntity> children) {
        this.children = children;
    }
}
