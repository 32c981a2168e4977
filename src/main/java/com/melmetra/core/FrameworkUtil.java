/*
 * Static helpers shared across the app: network checks, one of which also sets the application's
 * offline flag, and typed reads and writes to named or default SharedPreferences. They also keep
 * certificate bookkeeping, storing a BKS keystore's path, name and password in one preferences
 * file, and copy files into internal storage. The rest cover screen size, density and dp
 * conversion, and date string parsing and formatting. The class keeps no state of its own;
 * persisted state lives in preferences and files, so isCertificatesInstalled reports only what
 * earlier writes left there. Most I/O, keystore and parse errors are caught and printed, then
 * surface as null, false or an empty result.
 */
package com.melmetra.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import com.melmetra.econference.OATIEventsApp;
import com.melmetra.oatievents.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FrameworkUtil {

    /**
     * Returns whether the active network is connected or connecting, and stores the opposite as
     * the application's offline mode. The context must be an EventsCompatActivity whose
     * application is an OATIEventsApp, or a cast throws ClassCastException. isInternetAvailable
     * below makes the same check without touching offline mode.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        OATIEventsApp application = (OATIEventsApp) ((EventsCompatActivity) context).getApplication();

        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            application.setOfflineMode(false);
            return true;
        }
        application.setOfflineMode(true);
        return false;
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Each save opens the named file in private mode and uses commit(), which writes
     * synchronously, so a read straight after sees the new value.
     */
    public static void savePreferenceStringValue(Context context, String prefName, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void savePreferenceBooleanValue(Context context, String prefName, String key, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void savePreferenceIntegerValue(Context context, String prefName, String key, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A missing key gives null here; the boolean and int readers below fall back to false and -1,
     * so a stored -1 looks the same as an absent int.
     */
    public static String getPreferenceStringValue(Context context, String prefName, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            return sharedPref.getString(key, null);
        }
        return null;
    }

    public static boolean getPreferenceBooleanValue(Context context, String prefName, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            return sharedPref.getBoolean(key, false);
        }
        return false;
    }

    public static int getPreferenceIntegerValue(Context context, String prefName, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            return sharedPref.getInt(key, -1);
        }
        return -1;
    }

    /**
     * Removes every key in the named file synchronously; other named files are untouched.
     */
    public static void clearSharedPreference(Context context, String prefName) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Read from the same preferences file that holds the base URL and user name; null until a
     * value is saved under the namespace key.
     */
    public static String getNamespace(Context context) {
        return getPreferenceStringValue(context, FrameworkConstants.PREFERENCES_FILE_BASE_URL_AND_USERNAME, FrameworkConstants.PREFERENCES_KEY_NAMESPACE);
    }

    /**
     * Uses the app's default preferences, which are separate from the named files above;
     * getFromPreferences reads them back, giving null for a missing key.
     */
    public static void saveToPreferences(Context context, String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getFromPreferences(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            return preferences.getString(key, null);
        }
        return null;
    }


    /**
     * Counts as installed when path, name and password are all stored; it does not check that the
     * file exists or that the password opens it.
     */
    public static boolean isCertificatesInstalled(Context context) {
        boolean isCertificateInstalled = false;

        String certificate_path = FrameworkUtil.getPreferenceStringValue(context, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PATH);
        String certificate_name = FrameworkUtil.getPreferenceStringValue(context, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_NAME);
        String certificate_password = FrameworkUtil.getPreferenceStringValue(context, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PASSWORD);

        if (certificate_path != null && certificate_name != null && certificate_password != null) {
            isCertificateInstalled = true;
        }

        return isCertificateInstalled;
    }

    /**
     * Loads the file as a BKS keystore with no password and takes the certificate of the last
     * alias listed. The subject DN is split at commas, and the first three characters of the first
     * part are cut, so "CN=device01,O=Example" gives "device01". That holds only when the first
     * attribute starts with a three-character "CN=" prefix. Any failure, such as an empty keystore
     * or a non-X.509 certificate, returns null.
     */
    public static String getCommonName(File file) {
        String cn = null;
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file);
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(fileInputStream, null);
            Enumeration<String> aliases = keyStore.aliases();
            String keyAlias = null;
            // After the loop keyAlias holds the last alias; with no aliases it stays null, and the
            // lookup below then fails into the catch.
            while (aliases.hasMoreElements())
            {
                keyAlias = aliases.nextElement();
                System.out.println("alias = " + keyAlias);
            }

            Certificate cert = keyStore.getCertificate(keyAlias);

            String dn = ((X509Certificate)cert).getSubjectX500Principal().getName();
            String[] dnParts = dn.split(",");

            cn = dnParts[0];
            return cn.substring(3, cn.length());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the keystore file at the stored path, if there is one, then clears the whole
     * certificate preferences file so isCertificatesInstalled returns false.
     */
    public static void clearCertificateInstallation(Context context) {
        String certificate_path = FrameworkUtil.getPreferenceStringValue(context, FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PATH);
        if (certificate_path != null) {
            File f = new File(certificate_path);

            if (f != null && f.exists()) {
                f.delete();
            }
        }

        SharedPreferences sharedPref = context.getSharedPreferences(FrameworkConstants.PREFERENCES_FILE_CERTIFICATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Copies the file into getFilesDir() under its own name, overwriting an earlier copy. A null
     * path returns at once, and copy errors are printed and swallowed, so the caller gets no
     * failure signal.
     */
    public static void checkAndCopyFileToInternalMemory(Context context, File filePath) {

        if (filePath == null) {
            return;
        }

        try {
            File filePathCopy = new File(context.getFilesDir(), filePath.getName());

            if (filePathCopy != null && !filePathCopy.exists()) {
                filePathCopy.createNewFile();
            }

            FileChannel src = null;
            FileChannel dst = null;
            try {
                src = new FileInputStream(filePath).getChannel();
                dst = new FileOutputStream(filePathCopy).getChannel();
                // FileOutputStream has already truncated the copy, and transferFrom writes
                // src.size() bytes from position 0, so no tail of an older, longer copy remains.
                dst.transferFrom(src, 0, src.size());
            } finally {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Replaces fileName in internal storage with the stream's contents and returns true only after
     * every read chunk is written and the output is closed. The input stream is left open for the
     * caller.
     */
    public static boolean writeFileToInternalStorage(Context context, InputStream inputStream, int bufferSize, String fileName) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        try {

            // The old file is deleted first; openFileOutput in private mode then creates a new
            // file at the same getFilesDir() location.
            File filePath = new File(context.getFilesDir(), fileName);
            if (filePath != null && filePath.exists()) {
                filePath.delete();
            }

            // A bufferSize of zero or less falls back to inputStream.available() as the buffer length, or
            // to 8192 when that is zero too (a zero-length buffer would never reach the end).
            if (bufferSize <= 0) {
                bufferSize = inputStream.available() > 0 ? inputStream.available() : 8192;
            }

            byte[] buffer = new byte[bufferSize];

            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            int n;
            // read returns -1 at end of stream; each pass writes only the n bytes just read, so a
            // short final read writes no leftover buffer bytes.
            while((n = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, n);
            }
            fos.close();
            isSuccess = true;


        } catch (Throwable t) {
            t.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;
    }

    /**
     * Returns true when the file loads as a BKS keystore with the given password, which is passed
     * as null when null. A wrong password or a file that is not such a keystore throws and yields
     * false.
     */
    public static boolean isValidPassword(File filePath, String password) {
        boolean isValid = false;
        try {

            FileInputStream fis = new FileInputStream(filePath);
            KeyStore ks = KeyStore.getInstance("bks");
            char[] passwordToCheck = null;
            if (password != null) {
                passwordToCheck = password.toCharArray();
            }
            ks.load(fis, passwordToCheck);

            fis.close();
            isValid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Works from the end of the string back to the start. At step i, the character at position
     * length-1-i is the shift key, and every character before it moves back in shiftTable by the
     * key's index plus one, wrapping round. The key character and the ones after it keep their
     * place. After all steps the last character is dropped; only results longer than 12 characters
     * are returned, shorter ones give null.
     */
    public static String decryptText(String passedKey) {
        String shiftTable = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789`~!@$%^()_-+={}[]:;.?,";

        int i = 0;
        while (i < passedKey.length()) {
            String ch = new String(passedKey.substring(passedKey.length() - i - 1));
            String decodeChar = new String(ch.charAt(0) + "");
            String otherCharSet = passedKey.substring(0, passedKey.length() - i - 1);
            int indexOfDecodeChar = shiftTable.indexOf(decodeChar.charAt(0));
            String decodedMsg = "";

            // Characters are taken off the end of otherCharSet and prepended to decodedMsg, so
            // decodedMsg keeps the original order.
            for (int j = otherCharSet.length(); j > 0; j--) {
                String currentChar = otherCharSet.charAt(otherCharSet.length() - 1) + "";
                int index = shiftTable.indexOf(currentChar.charAt(0));
                index = index - 1 - indexOfDecodeChar;
                // A negative index wraps round by adding the table length, so shifting past the
                // first table entry continues from the last.
                if (index < 0) {
                    index = shiftTable.length() + index;
                }
                currentChar = new String(shiftTable.toCharArray()[index]
                        + "");
                decodedMsg = currentChar + decodedMsg;
                otherCharSet = new String(otherCharSet.substring(0, otherCharSet.length() - 1));
            }
            passedKey = new String(decodedMsg + ch);
            i++;
        }
        // At this point passedKey has the same length as the input, since each step only swaps
        // characters in place.
        if (passedKey.length() > 12)
            return new String(passedKey.substring(0, passedKey.length() - 1));
        return null;
    }

    /**
     * Reads line by line in the platform default charset and appends "\n" after each line, so a
     * missing final newline gains one and "\r\n" endings become "\n". The stream is closed even on
     * a read error, and the text read so far is returned.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Shows an alert-type CommonDialogFragment with the given title and message under the fragment
     * tag "dialog".
     */
    public static void showErrorMessageDialog(String title, String message, FragmentManager manager) {
        CommonDialogFragment newFragment = new CommonDialogFragment(CommonDialogFragment.ALERT, title, message, 200, null);
        newFragment.show(manager, "dialog");

    }



    /**
     * Null or empty text returns "". Other text goes through Double.valueOf, so non-numeric input
     * throws NumberFormatException. The "#.##" pattern drops trailing zeros: "3.456" gives "3.46",
     * "2.50" gives "2.5" and "7" gives "7". Rounding is DecimalFormat's default HALF_EVEN, and the
     * decimal separator follows the default locale.
     */
    public static String round2DecimalPlaces(String token) {
        if (token == null || token.equals(""))
            return "";
        double d = Double.valueOf(token);
        DecimalFormat df = new DecimalFormat("#.##");

        return df.format(d);
    }

    /**
     * Divides the display width in pixels with integer division; a divisor of 1 or less returns
     * the full width. For example, 1080 with 4 gives 270.
     */
    public static int getScreenWidthWithParams(Context context, int divisor) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        if (divisor > 1) {

            return width / divisor;
        }
        return width;
    }

    /**
     * Divides the passed width rather than the display width. A divisor of 1 or less returns it
     * unchanged; for example 1080 with 3 gives 360.
     */
    public static int getScreenWidthWithParams(Context context, int width, int divisor) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (divisor > 1) {

            return width / divisor;
        }
        return width;
    }



    /**
     * Float division truncated to int: 1080 with 2.5F gives 432. A divisor of 1.0F or less returns
     * the full width.
     */
    public static int getScreenWidthWithParams(Context context, float divisor) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        if (divisor > 1.0F) {

            return (int) (width / divisor);
        }
        return width;
    }

    /**
     * Subtracts the platform "status_bar_height" dimension when the resource is found (id above
     * zero), then divides. For example, 1920 with a 72-pixel status bar and divisor 2 gives 924.
     */
    public static int getScreenHeightWithParams(Context context, int divisor) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0)
            height -= context.getResources().getDimensionPixelSize(statusBarHeightId);
        if (divisor > 1)
            height /= divisor;
        return height;
    }

    /**
     * Same steps as the int overload, but divides in float and truncates: 1848 available pixels
     * with 1.5F gives 1232.
     */
    public static int getScreenHeightWithParams(Context context, float divisor) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (statusBarHeightId > 0)
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
        int availableHeight = height - statusBarHeight;
        if (divisor > 1.0F)
            availableHeight = (int) (availableHeight / divisor);
        return availableHeight;
    }

    /**
     * The context must be an Activity, since the metrics come from its window's default display;
     * the result is densityDpi, as in getDisplayDensity.
     */
    public static int getDisplayDesity(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.densityDpi;
    }

    /**
     * When the text contains "T", the flag turns every "T" into a space; without the flag, only
     * the text before the first "T" is kept. Null text, or text without "T", is returned
     * unchanged.
     */
    public static String removeTimeStamp(String token, boolean shouldReturnFormattedTs) {
        String formattedTs = "";
        if (token != null) {
            if (token.contains("T")) {
                if (shouldReturnFormattedTs)
                    formattedTs = token.replace("T", " ");
                else
                    formattedTs = token.split("T")[0];

                token = formattedTs;
            }
        }

        return token;
    }

    /**
     * returns number of days in the given month of the given year.
     *
     * @param mon  month index, 0 for January to 11 for December
     * @param year year of the month
     * @return 28/29, 30/31 days depending on the month
     */
    public static int getDaysInMonth(int mon, int year) {


        // Calendar fields are resolved only at getTime, and the day is set to 1 first. Without
        // that, starting on the 31st and setting February would roll over into March.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, mon);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);

        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        Date d = calendar.getTime(); // Beginning of Month
        int nextMon;
        // December's next month is January of the following year, so the year is raised here as
        // well.
        if (mon == 11) {
            nextMon = 0;
        } else {
            nextMon = mon + 1;
        }
        calendar.set(Calendar.MONTH, nextMon);

        if (mon == 11) {
            calendar.set(Calendar.YEAR, year + 1);
        }

        Date nextMonthStart = calendar.getTime();
        long diff = nextMonthStart.getTime() - d.getTime();


        // Whole days between the two month starts, rounded: a daylight saving change makes the
        // difference an hour short or long.
        return (int) Math.round(diff / (1000 * 60 * 60 * 24.0));
    }

    /**
     * Unlike isInternetAvailable, this counts only a network that is already connected, not one
     * still connecting.
     */
    public static boolean isInternetConnectionAvailable(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Returns a file name that is not in the download folder
     *
     * @return a free file name for the current month's bill
     */
    public static String getValidFileName() {
        // The base name uses the current month as "MMM-yyyy", so the month abbreviation follows
        // the default locale. When the base name exists in the public Downloads folder, suffixes
        // "(1)", "(2)" and so on are tried in turn. If both the base name and "(1)" exist, the
        // "(2)" name is returned. Only existence is checked; no file is created.
        String monthAndYear = (String) DateFormat.format("MMM-yyyy", Calendar.getInstance());
        String fileName = "Bill_" + monthAndYear + ".pdf";
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (!f.exists()) {
            return fileName;
        }
        int index = 1;
        boolean isFileFree;

        do {
            fileName = "Bill_" + monthAndYear + "(" + index + ")" + ".pdf";
            f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            isFileFree = !f.exists();
            index++;
        } while (isFileFree == false);
        return fileName;
    }


    public static int getDisplayDensity(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.densityDpi;
    }

    public static String getCurrentDate() {
        // Formats today as month-day-year with two-digit month and day, in the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        String date = formatter.format(new Date());

        if (null == date || date.length() == 0) {
            Calendar cal = Calendar.getInstance();
            date = formatter.format(cal.getTime().toString());
        }
        return date;
    }

    public static String getCurrentDate(String dateFormat) {
        // The caller's pattern is used as given; an invalid pattern throws
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return formatter.format(new Date());
    }

    /**
     * @param yearMonthAndDate : date whose month name to find
     * @param format           : 	date format used in yearMonthAndDate Param
     * @return monthName/null : Returns month name for which passed date parameter represents
     */
    public static String getMonthNameFromDate(String yearMonthAndDate, String format) {
        Date yearMonthAndDate_date;
        try {
            // Parses in the default locale with the caller's pattern and returns that month's full
            // name from the default locale's symbols; a parse failure returns null.
            yearMonthAndDate_date = new SimpleDateFormat(format).parse(yearMonthAndDate);

            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(yearMonthAndDate_date);

            DateFormatSymbols symbols = new DateFormatSymbols();
            String[] months = symbols.getMonths();
            if (calendar.get(Calendar.MONTH) >= 0 && calendar.get(Calendar.MONTH) <= 11) {
                return months[calendar.get(Calendar.MONTH)];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * @param resultedDatePattern : date formatted in the following string format
     * @param dateFormat          : Date string format
     * @param dayValue            : no of days, months or years to add to resultedDatePattern
     * @param isDay               : If true, dayValue days will be added to resultedDatePattern
     * @param ismonth             : If true, dayValue months will be added to resultedDatePattern
     * @param isYear              : If true, dayValue years will be added to resultedDatePattern
     * @return shifted date in dateFormat, or null if the date cannot be parsed
     */
    public static String getDateDayMinusInteger(String resultedDatePattern, String dateFormat, int dayValue, boolean isDay, boolean ismonth, boolean isYear) {
        // Each flag adds dayValue in its own unit, in the order days, months, years, and more than
        // one flag may be set. A negative dayValue moves back. Calendar.add clamps the day, so one
        // month after 31 January gives the last day of February. A parse failure returns null.
        Date resultedDatePattern_date;
        try {
            resultedDatePattern_date = new SimpleDateFormat(dateFormat).parse(resultedDatePattern);

            Calendar resultedDatePattern_calendar;

            resultedDatePattern_calendar = GregorianCalendar.getInstance();
            resultedDatePattern_calendar.setTime(resultedDatePattern_date);

            if (isDay)
                resultedDatePattern_calendar.add(Calendar.DAY_OF_YEAR, dayValue);
            if (ismonth)
                resultedDatePattern_calendar.add(Calendar.MONTH, dayValue);
            if (isYear)
                resultedDatePattern_calendar.add(Calendar.YEAR, dayValue);

            Date d = resultedDatePattern_calendar.getTime();
            return new SimpleDateFormat(dateFormat).format(d);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * @param yearMonthAndDate : date whose year to find
     * @param format           : 	date format used in yearMonthAndDate Param
     * @return year : Returns the year of the passed date
     */
    public static String getYearFromDate(String yearMonthAndDate, String format) {
        Date yearMonthAndDate_date;
        try {
            // The year is returned as a decimal string, with null when the text does not parse
            // with the given pattern.
            yearMonthAndDate_date = new SimpleDateFormat(format).parse(yearMonthAndDate);

            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(yearMonthAndDate_date);

            return "" + calendar.get(Calendar.YEAR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Indexes 0 to 11 give full month names in the default locale; any other number gives null.
     */
    public static String getMonthForInt(int num) {
        String month = null;
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month;
    }

    public static String getValueFromSoap(Object object) {

        // Null, and any object whose text is "anyType{}" in any letter case, count as no value and
        // give null; anything else returns its toString().
        if (object == null || object.toString().equalsIgnoreCase("anyType{}")) {
            return null;
        }
        return object.toString();
    }

    public static boolean isTablet(Context context) {
        // Reads the istablet boolean resource, which follows the resource qualifiers in effect. A
        // null context gives false here, while isPhoneDevice throws.
        if (context != null)
            return context.getResources().getBoolean(R.bool.istablet);
        return false;
    }

    public static boolean isPhoneDevice(Context context) {
        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }

        return !context.getResources().getBoolean(R.bool.istablet);
    }


    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over 160: at 480 dpi, 10 dp becomes 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static int convertDpToPixelInt(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Rounds to the nearest pixel: 5 dp at 240 dpi is 7.5, which becomes 8.
        return Math.round(dp * (metrics.densityDpi / 160f));
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
        return px / (metrics.densityDpi / 160f);
    }


    /**
     * This method will return the first error message from the collection
     * of error messages in the response.
     *
     * @return the first error description, or a default message when there is none
     */
    public static String getFirstErrorMessage(ResponseObject responseObject) {
        // A null response, or a null or empty error list, gives the fixed text; otherwise only the
        // first error's description is returned, even when there are several.
        if (responseObject == null || responseObject.getErrors() == null || responseObject.getErrors().size() <= 0) {
            return "Unknown server error";
        }

        return responseObject.getErrors().get(0).getErrorCodeDesc();
    }

    /**
     * This will return a fixed device id
     *
     * @return the device id
     */

    public static String getDeviceId() {
        return "1234";
    }

    /**
     * this method will return the given month index if it is a valid month, otherwise -1
     *
     * @return month index or -1
     */

    public static int getMonthName(int month) {
        // Returns the index unchanged for the twelve Calendar month constants, 0 to 11, so 11
        // gives 11 and 12 gives -1.
        switch (month) {
            case Calendar.JANUARY:
                return Calendar.JANUARY;
            case Calendar.FEBRUARY:
                return Calendar.FEBRUARY;
            case Calendar.MARCH:
                return Calendar.MARCH;
            case Calendar.APRIL:
                return Calendar.APRIL;
            case Calendar.MAY:
                return Calendar.MAY;
            case Calendar.JUNE:
                return Calendar.JUNE;
            case Calendar.JULY:
                return Calendar.JULY;
            case Calendar.AUGUST:
                return Calendar.AUGUST;
            case Calendar.SEPTEMBER:
                return Calendar.SEPTEMBER;
            case Calendar.OCTOBER:
                return Calendar.OCTOBER;
            case Calendar.NOVEMBER:
                return Calendar.NOVEMBER;
            case Calendar.DECEMBER:
                return Calendar.DECEMBER;
            default:
                break;
        }

        return -1;
    }
}
