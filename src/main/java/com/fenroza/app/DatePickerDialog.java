/*
 * Shows a date picker in a dialog, keeps a Calendar in step with the picked date, and shows that
 * date as the title. The calendar starts at the current time, which is also set as the picker's
 * minimum date. Each date change updates the calendar and the title. OK hands the calendar and the
 * picker's year, month and day to the listener, and then the dialog closes.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.custom.picker.DatePicker;
import com.makefriends.status.video.R;

import java.util.Calendar;

public final class DatePickerDialog extends Dialog implements View.OnClickListener, DatePicker.OnDateChangedListener {
    private final Calendar calendar;
    public final DatePicker datePicker;
    private TextView titleView;
    private OnDateSetListener dateSetListener;

    public DatePickerDialog(Context context, OnDateSetListener onDateSetListener) {
        super(context);
        this.dateSetListener = onDateSetListener;
        requestWindowFeature(1);
        setContentView(R.layout.datepicker_dialog);
        this.datePicker = (DatePicker) findViewById(R.id.date_picker);
        this.titleView = (TextView) findViewById(R.id.picker_title);
        this.calendar = Calendar.getInstance();
        datePicker.setMinDate(calendar.getTimeInMillis());
        findViewById(R.id.picker_ok).setOnClickListener(this);
        findViewById(R.id.picker_cancel).setOnClickListener(this);
        datePicker.setOnDateChangedListener(this);
        updateTitle();
    }

    @Override
    public final Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // The three values are saved under these keys and onRestoreInstanceState reads the same
        // keys back, so renaming a key here means renaming it there too.
        bundle.putInt("year", this.datePicker.getYear());
        bundle.putInt("month", this.datePicker.getMonth());
        bundle.putInt("day", this.datePicker.getDayOfMonth());
        return bundle;
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Re-initialises the picker with the saved date and registers this dialog again as its
        // change listener.
        this.datePicker.delegate.init(bundle.getInt("year"), bundle.getInt("month"), bundle.getInt("day"), this);
    }


    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // The OK case has no break, so after the listener gets the date, control falls into
            // the cancel case and the dialog is dismissed either way.
            case R.id.picker_ok:
                this.dateSetListener.onDateSet(this.calendar, this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDayOfMonth());
            case R.id.picker_cancel:
                dismiss();
                break;
        }
    }

    private void updateTitle() {
        this.titleView.setText(DateUtils.formatDateTime(getContext(), this.calendar.getTimeInMillis(), 98326));
    }


    @Override
    public final void onDateChanged(int year, int month, int dayOfMonth) {
        this.calendar.set(1, year);
        this.calendar.set(2, month);
        this.calendar.set(5, dayOfMonth);
        updateTitle();
    }

    public interface OnDateSetListener {
        void onDateSet(Calendar calendar, int year, int monthOfYear, int dayOfMonth);
    }
}
