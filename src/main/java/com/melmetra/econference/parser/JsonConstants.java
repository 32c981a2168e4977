/*
 * Gathers the string constants for the server API: one base address, relative endpoint paths,
 * three storage key names and a date-time pattern.
 */
package com.melmetra.econference.parser;

/**
 * This class use for Json constants.
 */
public class JsonConstants
{
    /**
     * Ends in a slash while the FN_ paths start without one, so plain concatenation such as URL +
     * FN_MENU gives a complete address.
     */
    public static final String URL = "https://int.mobile.example/appmobile/";

    public static final String FN_MENU                 = "api/menu";
    public static final String FN_HOME                 = "api/Home";
    public static final String FN_ADMIN_SUM            = "api/AdminSummary";
    public static final String FN_AGENDA_SUMMARY       = "api/AgendaSummary";
    public static final String FN_AGENDA_DETAIL        = "api/AgendaDetail";
    public static final String FN_SPEAKER_LIST         = "api/speakerlist";
    public static final String FN_SPEAKER_DETAIL       = "api/speakerdetail";
    public static final String FN_MAPS                 = "api/Maps";
    public static final String FN_ATTENDEE             = "api/Attendee";
    /**
     * The only endpoint path here without the "api/" prefix.
     */
    public static final String FN_TOKEN                = "token";
    public static final String FN_AGENDA_ACTION_CHECKIN = "api/AgendaAction/CheckIn";
    public static final String FN_FOLLOW_UP_AGENDA     = "api/AgendaAction/FollowUp";
    public static final String FN_FAVORITE_AGENDA      = "api/AgendaAction/Favorite";
    public static final String FN_FORGOT_PASSWORD      = "api/OATIResetPassword/UpdatePassword";
    public static final String FN_FORGOT_USERNAME      = "api/ForgotUser";
    public static final String FN_CHANGE_PASS          = "api/OATIChangePassword/Update";



    /**
     * These three are key names for stored values, not endpoint paths.
     */
    public static final String SP_LOGIN_DATA = "sp-login-data";
    public static final String SESSION_TOKEN_prefs = "session-token";
    public static final String EVENT_ID_prefs = "event-id";
    /**
     * In Java date pattern letters, HH is the 24-hour hour, MM the month and mm the minutes, so
     * half past three in the afternoon gives a time part of 15:30:00.
     */
    public static final String GLOBAL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
