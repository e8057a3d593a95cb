/*
 * A dialog around a TimePicker with OK and Cancel buttons. Each picker change is copied into a
 * Calendar, and the title shows that time. OK passes the Calendar and the picker's hour and minute
 * to the TimeSetListener, then falls through to dismiss. Saved state stores the hour, minute and
 * 24-hour mode and writes them back into the picker.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenroza.app.custom.picker.TimePicker;
import com.makefriends.status.video.R;

import java.util.Calendar;

public final class TimePickerPopup extends Dialog
  implements View.OnClickListener, TimePicker.OnTimeChangedListener
{
  public final TimePicker timePicker;
  private final Calendar calendar;
  private TextView titleView;
  private TimeSetListener callback;

  public TimePickerPopup(Context context, TimeSetListener callback)
  {
    super(context);
    this.callback = callback;
    // It must be requested before setContentView adds content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.popup_time_picker);
    this.timePicker = ((TimePicker)findViewById(R.id.time_picker));
    this.titleView = ((TextView)findViewById(R.id.picker_title));
    // The Calendar starts at the current moment; only the hour and minute are changed later, so
    // the date and seconds stay as they were at construction.
    this.calendar = Calendar.getInstance();
    findViewById(R.id.picker_ok).setOnClickListener(this);
    findViewById(R.id.picker_cancel).setOnClickListener(this);
    this.timePicker.setOnTimeChangedListener(this);
    // The title shows the current time until the picker reports its first change.
    updateTitle();
  }

  public final Bundle onSaveInstanceState()
  {
    Bundle bundle = super.onSaveInstanceState();
    bundle.putInt("hour", this.timePicker.getHour());
    bundle.putInt("minute", this.timePicker.getMinute());
    bundle.putBoolean("is24hour", this.timePicker.delegate.is24HourView());
    return bundle;
  }

  /**
   * The keys must match those written in onSaveInstanceState; a missing key reads back as 0 or
   * false.
   */
  public final void onRestoreInstanceState(Bundle savedState)
  {
    super.onRestoreInstanceState(savedState);
    this.timePicker.setIs24HourView(savedState.getBoolean("is24hour"));
    this.timePicker.setHour(savedState.getInt("hour"));
    this.timePicker.setMinute(savedState.getInt("minute"));
  }

  public final void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.picker_ok:
      // The listener is called without a null check, so the constructor's callback must not be
      // null.
      this.callback.onTimeSet(this.calendar, this.timePicker.getHour(), this.timePicker.getMinute());
      // falls through: the dialog is dismissed after confirming as well
    case R.id.picker_cancel:
      dismiss();
      break;
    }
  }

  private void updateTitle()
  {
    // The title shows the time only.
    String title = DateUtils.formatDateTime(getContext(), this.calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
    this.titleView.setText(title);
  }

  @Override
  public final void onTimeChanged(int hour, int minute)
  {
    // HOUR_OF_DAY takes a 0-23 hour, so 2 PM arrives as 14.
    this.calendar.set(Calendar.HOUR_OF_DAY, hour);
    this.calendar.set(Calendar.MINUTE, minute);
    updateTitle();
  }

  public static abstract interface TimeSetListener
  {
    public abstract void onTimeSet(Calendar c, int hour, int minute);
  }
}
