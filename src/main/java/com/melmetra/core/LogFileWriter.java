/*
 * Appends text to a log file at the root of external storage, and can also delete the file or echo
 * it line by line through OatiLog. write, deleteLogFile and printLogFile each set the logFile
 * field again before use, so they work in any order. writeLineToFile uses the field as it was last
 * set, so one of the others must run first.
 */
package com.melmetra.core;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogFileWriter {

    private File logFile;
    public static final String LOG_FILE_NAME = "E2E-LOGS.TXT";

    /**
     * Creates the file if it is missing, then appends completeLog as given, with no newline added.
     * Only this method is synchronized, so two writes through it cannot overlap.
     */
    public synchronized void write(String completeLog) {
        try {
            logFile = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            writeLineToFile(completeLog);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeLineToFile(String line) throws IOException {

        // FileWriter opened in append mode, so earlier logs stay; closing the writer flushes the
        // line to the file.
        BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
        buf.append(line);
        buf.close();
    }

    public void deleteLogFile() {
        logFile = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);

        if (logFile.exists()) {
            logFile.delete();
        }
    }

    /**
     * Logs the file's size and path when it exists, then each line in turn. When the file is
     * missing, FileNotFoundException is printed and no lines are logged.
     */
    public void printLogFile() {
        logFile = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
        if (logFile.exists()) {
            OatiLog.e("[LOGS]", "FILE IS CREATED");
            OatiLog.e("[LOGS]", "FILE SIZE IS " + logFile.length());
            OatiLog.e("[LOGS]", "FILE PATH IS" + logFile.getAbsolutePath());
        }
        String line;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(logFile);

            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            try {
                while ((line = br.readLine()) != null) {
                    OatiLog.e("[LOGS]", "line = " + line);
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
