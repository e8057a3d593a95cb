/*
 * Drives DatePickerDialog and TimePickerPopup in a bare activity by clicking their picker_ok and
 * picker_cancel views, and records what each listener receives. Cancel must close the date dialog
 * without calling the listener. OK must pass a Calendar that matches the picked values.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The date and time pickers of event creation: what OK hands on, and what Cancel drops. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventPickersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pickedDateReachesTheListenerOnlyThroughOk() {
        // One-slot arrays let the lambdas record results, since captured locals must be
        // effectively final.
        Calendar[] chosen = {null};
        DatePickerDialog dialog = new DatePickerDialog(activity, (calendar, year, month, day) -> chosen[0] = calendar);
        dialog.show();
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DATE, 2);
        dialog.datePicker.updateDate(inTwoDays.get(Calendar.YEAR), inTwoDays.get(Calendar.MONTH), inTwoDays.get(Calendar.DAY_OF_MONTH));

        dialog.findViewById(R.id.picker_cancel).performClick();
        assertNull(chosen[0]);
        assertFalse(dialog.isShowing());

        // Shown again after Cancel, the dialog still holds the date two days ahead, and OK hands
        // on a Calendar with that day of the year.
        dialog.show();
        dialog.findViewById(R.id.picker_ok).performClick();
        assertEquals(inTwoDays.get(Calendar.DAY_OF_YEAR), chosen[0].get(Calendar.DAY_OF_YEAR));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickedTimeReachesTheListener() {
        // The value -1 shows that the listener was not called.
        int[] chosen = {-1, -1};
        Calendar[] calendarSeen = {null};
        TimePickerPopup popup = new TimePickerPopup(activity, (calendar, hour, minute) -> {
            chosen[0] = hour;
            chosen[1] = minute;
            calendarSeen[0] = calendar;
        });
        popup.show();
        popup.timePicker.setHour(18);
        popup.timePicker.setMinute(45);
        popup.findViewById(R.id.picker_ok).performClick();

        // The listener gets 18 and 45 both as arguments and inside its Calendar as HOUR_OF_DAY and
        // MINUTE.
        assertEquals(18, chosen[0]);
        assertEquals(45, chosen[1]);
        assertEquals(18, calendarSeen[0].get(Calendar.HOUR_OF_DAY));
        assertEquals(45, calendarSeen[0].get(Calendar.MINUTE));
    }
}
