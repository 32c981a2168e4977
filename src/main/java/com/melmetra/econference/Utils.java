/*
 * Static helpers that hide the soft keyboard, merge a time-of-day string with a date string into
 * one Date, and turn a 'T' date-time separator into a space.
 */
package com.melmetra.econference;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        if(activity.getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     *
     * @param eventTime hh:mm a
     * @param eventDate yyyy-MM-dd'T'HH:mm:ss
     * @return Date
     */
    public static Date combineDateTime(String eventTime, String eventDate ) {

        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        // Starts as the moment of the call, and that same moment is the fallback result below.
        Date parsedTime = currentDate;
        // Upper-casing first means a lowercase 't' is replaced as well. A null eventDate throws
        // here, outside the try.
        eventDate = eventDate.toUpperCase();
        if (eventDate.contains("T")){
            eventDate = eventDate.replace("T", " ");
        }


        try {
            //Converting the dates to date format
            parsedTime = sdfTime.parse(eventTime);
            Date parsedDate = sdfDateTime.parse(eventDate);
            // Takes the date part from eventDate and the clock part from eventTime. For "02:30 PM"
            // and "2017-05-10T09:00:00", the time parses as 1970-01-01 14:30:00 and the date
            // formats as "2017-05-10 09:00:00". The result is then "2017-05-10 14:30:00".
            String time = sdfDateTime.format(parsedTime);
            String[] eventTimeArray = time.split(" ");
            String date = sdfDateTime.format(parsedDate);
            String[] eventDateArray = date.split(" ");

            //Changing the format of date and printing it on console
            String newDateStr = eventDateArray[0] + " " + eventTimeArray[1];
            System.out.println(parsedTime);
            System.out.println(sdfDateTime.format(parsedTime));
            System.out.println(sdfDateTime.format(parsedDate));
            System.out.println(newDateStr);
            return sdfDateTime.parse(newDateStr);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any parse failure, such as a time without an AM or PM marker, returns the moment of the
        // call.
        return currentDate;
    }

    public static String removeChar(String dateTime){
        // Unlike combineDateTime, this replaces only upper-case T characters, and it replaces
        // every one of them.
        if(dateTime.contains("T")){
            dateTime = dateTime.replace("T", " ");
        }
        return dateTime;
    }

}
