/*
 * Shows a date picker dialog that opens on today's date. When a date is chosen, it writes that
 * date into the host activity's dateBoughtEditText as the day, the full month name and the year.
 */
package com.pelvalor.root.clothorganiser.UI;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import com.pelvalor.root.clothorganiser.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The fragment itself is the listener, so the chosen date comes back through onDateSet.
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        TextView dateEditText = getActivity().findViewById(R.id.dateBoughtEditText);
        // The picker's month is 0-based, which is what GregorianCalendar expects, so it passes
        // through unchanged; the pattern spells the month out in full using the default locale.
        String dateString = new SimpleDateFormat("dd MMMM yyyy").format(new GregorianCalendar(year,month,day).getTime());
        dateEditText.setText(dateString);
    }
}
