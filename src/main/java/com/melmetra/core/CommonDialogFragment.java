/*
 * Builds one of three dialogs in onCreateDialog, chosen by the type stored in the constructor. 100
 * gives a spinner with a fixed wait message, 101 gives an OK/Cancel alert, and any other value
 * gives the date-then-time picker, whose state only the five-argument constructor sets. The picker
 * edits a private copy of the starting Calendar. Choosing a date opens a time picker, and only
 * choosing a time reports the combined value along with the dialog id.
 */
package com.melmetra.core;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The framework's dialogs: 100 an indeterminate progress dialog, 101 an alert, and a date picker
 * followed by a time picker that hands the result to a DateTimeUpdateListener.
 */
public class CommonDialogFragment extends DialogFragment {

    /**
     * These are the public type codes for the first constructors; DATE_TIME is private because
     * only the picker constructor assigns it.
     */
    static final int PROGRESS = 100, ALERT = 101;
    private static final int DATE_TIME = -1;

    private int mType;
    private boolean mProgressCancelable;
    private String mTitle, mMessage;
    private int mDialogId;
    private AlertDialogUpdateListener mAlertListener;
    private DateTimeUpdateListener mDateTimeListener;
    private Calendar mCalendar, mMinDate, mMaxDate;

    /** (100) an indeterminate progress dialog. */
    public CommonDialogFragment(int type) {
        this(type, false);
    }

    /** (100, cancelable) an indeterminate progress dialog that back may cancel. */
    public CommonDialogFragment(int type, boolean cancelable) {
        mType = type;
        mProgressCancelable = cancelable;
    }

    /** (101, ...) an alert; its buttons call listener.onDialogAction when a listener is given. */
    public CommonDialogFragment(int type, String title, String message, int dialogId, AlertDialogUpdateListener listener) {
        mType = type;
        mTitle = title;
        mMessage = message;
        mDialogId = dialogId;
        mAlertListener = listener;
    }

    /** A date then time picker starting at calendar, within minDate..maxDate when given. */
    public CommonDialogFragment(int dialogId, DateTimeUpdateListener listener, Calendar calendar, Calendar minDate, Calendar maxDate) {
        mType = DATE_TIME;
        mDialogId = dialogId;
        mDateTimeListener = listener;
        // Cloned so that picking never changes the caller's Calendar; the listener later receives
        // this copy.
        mCalendar = (Calendar) calendar.clone();
        mMinDate = minDate;
        mMaxDate = maxDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mType == PROGRESS) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(mProgressCancelable);
            return dialog;
        }
        if (mType == ALERT) {
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the button constant passed by AlertDialog, so one handler can tell
                    // OK from Cancel.
                    if (mAlertListener != null) {
                        mAlertListener.onDialogAction(dialog, which);
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(mTitle).setMessage(mMessage)
                    .setPositiveButton(android.R.string.ok, onClick);
            // Without a listener only OK is shown, and it just closes the alert, since the shared
            // handler then does nothing.
            if (mAlertListener != null) {
                builder.setNegativeButton(android.R.string.cancel, onClick);
            }
            return builder.create();
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is 0-based, as Calendar.set expects, so it is passed unchanged. Hour and
                // minute keep their old values until the time is picked.
                mCalendar.set(year, month, dayOfMonth);
                // The time picker opens only after a date is set, seeded with the calendar's
                // current hour and minute. Dismissing it leaves the listener uncalled.
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mCalendar.set(Calendar.MINUTE, minute);
                        mDateTimeListener.onDateTimeSet(mDialogId, mCalendar);
                    }
                }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getActivity())).show();
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        // Bounds are given to the DatePicker as epoch milliseconds; a null bound leaves that side
        // open.
        if (mMinDate != null) dialog.getDatePicker().setMinDate(mMinDate.getTimeInMillis());
        if (mMaxDate != null) dialog.getDatePicker().setMaxDate(mMaxDate.getTimeInMillis());
        return dialog;
    }
}
