/*
 * Lets the user choose one of eight fixed durations in a number-picker dialog and reports its
 * label and its length in milliseconds. DURATION_LABELS and DURATION_MILLIS are parallel arrays,
 * so entry i of one describes entry i of the other. A value-change listener copies the chosen
 * index's label and millis into public fields, and OK passes those fields to the listener.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.custom.picker.NumberPicker;
import com.makefriends.status.video.R;

public final class DurationPickerDialog extends Dialog implements View.OnClickListener {
    public static String[] DURATION_LABELS = {"30 Min", "1 Hour", "2 Hours", "3 Hours", "4 Hours", "6 Hours", "8 Hours", "12 Hours"};
    private static long[] DURATION_MILLIS = {1800000L, 3600000L, 7200000L, 10800000L, 14400000L, 21600000L, 28800000L, 43200000L};
    public final NumberPicker durationPicker;
    private OnDurationSelectedListener listener;
    public String selectedLabel = DURATION_LABELS[0];
    public long selectedMillis = DURATION_MILLIS[0];
    public int selectedIndex;
    public TextView titleView;

    public static long getDefaultDuration() {
        // Both branches pick index 2, so this always returns 7200000, the entry labelled "2
        // Hours".
        return DURATION_MILLIS[(DURATION_MILLIS.length > 2 ? 2 : 2)];
    }

    public DurationPickerDialog(Context context, OnDurationSelectedListener onDurationSelectedListener) {
        super(context);
        this.listener = onDurationSelectedListener;
        requestWindowFeature(1);
        setContentView(R.layout.view_event_duration_picker);
        this.titleView = (TextView) findViewById(R.id.picker_title);
        this.durationPicker = (NumberPicker) findViewById(R.id.duration_picker);
        this.durationPicker.setMinValue(0);
        // The maximum is the last label index, so every newVal the picker reports is a valid index
        // into both arrays.
        this.durationPicker.setMaxValue(DURATION_LABELS.length - 1);
        this.durationPicker.setDisplayedValues(DURATION_LABELS);
        this.durationPicker.setOnLongPressUpdateInterval(100L);
        this.durationPicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The selection fields change only here. Until the picker moves, they keep the
                // first entry at index 0.
                DurationPickerDialog.this.selectedIndex = newVal;
                DurationPickerDialog.this.selectedLabel = DURATION_LABELS[selectedIndex];
                DurationPickerDialog.this.selectedMillis = DURATION_MILLIS[selectedIndex];
                DurationPickerDialog.this.titleView.setText(DURATION_LABELS[selectedIndex]);
            }
        });
        findViewById(R.id.picker_ok).setOnClickListener(this);
        findViewById(R.id.picker_cancel).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // This case has no break, so after the selection is reported, control falls into the
            // cancel case and both buttons dismiss the dialog.
            case R.id.picker_ok:
                this.listener.onDurationSelected(selectedLabel, selectedMillis);
            case R.id.picker_cancel:
                dismiss();
                break;
        }
    }


    public interface OnDurationSelectedListener {
        void onDurationSelected(String label, long durationMillis);
    }
}
