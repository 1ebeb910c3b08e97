/*
 * Builds a date dialog preset to today and reports the choice straight to the host Activity.
 */
package com.veltanix.android.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * 日期选择，默认今天；宿主 Activity 须实现 DatePickerDialog.OnDateSetListener
 */
public class DatePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The cast throws ClassCastException if the host does not implement the listener.
        // Calendar's zero-based month matches what DatePickerDialog expects.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
