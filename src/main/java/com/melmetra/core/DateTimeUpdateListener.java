package com.melmetra.core;

import java.util.Calendar;

/**
 * Receives the date and time picked in CommonDialogFragment's date-time picker.
 */
public interface DateTimeUpdateListener {

    /**
     * @param dialogId the id given to showDateTimePicker
     * @param dateTime the picked date with the picked hour and minute
     */
    void onDateTimeSet(int dialogId, Calendar dateTime);
}
