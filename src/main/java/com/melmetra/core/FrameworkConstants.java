/*
 * Shared names for preference files and keys, and tags for dialog fragments, so writers and
 * readers use the same strings.
 */
package com.melmetra.core;

public class FrameworkConstants {

    /**
     * setNamespace writes the namespace into this file under PREFERENCES_KEY_NAMESPACE.
     */
    public static final String PREFERENCES_FILE_BASE_URL_AND_USERNAME = "base_url_and_username";
    public static final String PREFERENCES_KEY_BASE_URL = "baseURL";
    public static final String PREFERENCES_KEY_USERNAME = "username";
    public static final String PREFERENCES_KEY_NAMESPACE = "namespace";
    public static final String PREFERENCES_KEY_PREFIX_USERNAME = "prefix_username";
    public static final String PREFERENCES_FILE_CERTIFICATE = "certificate_data";
    public static final String PREFERENCES_KEY_CERTIFICATE_NAME = "certificate_name";
    public static final String PREFERENCES_KEY_CERTIFICATE_PATH = "certificate_path";
    public static final String PREFERENCES_KEY_CERTIFICATE_PASSWORD = "certificate_password";
    public static final String PREFERENCES_KEY_CERTIFICATE_COMMON_NAME = "certificate_common_name";
    public static final String PREFERENCES_KEY_ACTION_URL = "action_url";
    /**
     * EventsCompatActivity adds alerts under this tag and date-time pickers under
     * DATE_TIME_DIALOG, so the fragment manager can find them by tag.
     */
    public static final String ALERT_DIALOG = "alert_dialog";
    public static final String PASSWORD_CHANGE_DIALOG = "password_change_dialog";
    public static final String PROGRESS_DIALOG = "progress_dialog";
    public static final String PREFERENCES_FILE_SETTINGS = "set_temp_unit";
    public static final String DATE_TIME_DIALOG = "date_time_dialog";
}
