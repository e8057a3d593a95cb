/*
 * Profile-completion dialog that asks for date of birth and gender, and for women also shows a
 * switch that controls whether their age is shown. Stored preferences decide what appears: a
 * stored gender hides the gender choice, and a date of birth already set hides both the date
 * picker and the age switch. The switch calls the server on every toggle. Save validates the
 * inputs, hands age and gender to the subclass's saveDetails, sends them with setDobGender and
 * writes them to preferences only on a passing reply. Back press cannot cancel the dialog; only
 * its buttons close it.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.picker.DatePicker;
import com.kyleduo.switchbutton.SwitchButton;
import com.makefriends.status.video.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BirthdateDialog extends Dialog {

	DatePicker datePicker;
	/**
	 * -1 means no date has been chosen; only the picker's change listener sets these.
	 */
	private int selectedDay = -1, selectedMonth = -1, selectedYear = -1;
	private String gender = "";
	/**
	 * Starts from the stored age (0 if none) and is recomputed whenever the date changes, so when
	 * the date section is hidden Save sends the stored value.
	 */
	private int age;
	private RelativeLayout hideAgeLayout;
	private SwitchButton hideAgeSwitch;
	/**
	 * Called on Save after validation and before the server replies.
	 */
	public abstract void saveDetails(int age, String gender);
	public BirthdateDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_birthdate_popup);
		setCancelable(false);
		age = AppPrefs.getPreferences().getInt("age", 0);
		gender = AppPrefs.getPreferences().getString("gender", "");
		if(!gender.isEmpty()){
			findViewById(R.id.linearlayout_gender).setVisibility(View.GONE);
		}
		hideAgeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_hide_age);
		if(gender.equals("female")) {
			hideAgeLayout.setVisibility(View.VISIBLE);
		}
		hideAgeSwitch = (SwitchButton) findViewById(R.id.switch_hide_age);
		hideAgeSwitch.setBackDrawableRes(R.drawable.switch_track_selector);
		hideAgeSwitch.setThumbDrawableRes(R.drawable.switch_thumb_people_filter);

		// Set before the listener is attached, so this initial state sends no request. Checked
		// means the age is shown, so the switch always opens at showing.
		hideAgeSwitch.setChecked(true);
		hideAgeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// KEY_HIDE_AGE stores the inverse of the switch: turning it off stores true, logs
				// "Off" and calls setHideAge(true).
				AppPrefs.editor.putBoolean("KEY_HIDE_AGE", !isChecked).commit();
				Map<java.lang.String, java.lang.Object> map = new HashMap<>();
				if(isChecked) {
					map.put("Value", "On");
					FenrozaApp.logEvent("Show_My_Age", map);
				}
				else {
					map.put("Value", "Off");
					FenrozaApp.logEvent("Show_My_Age", map);
				}
				FenrozaApiClient.getApi().setHideAge(!isChecked, new Callback<ApiResponse>() {
					@Override
					public void success(ApiResponse apiResponse, Response response) {
						FenrozaApiClient.isPassResponse(apiResponse, response);
					}

					@Override
					public void failure(RetrofitError error) {
						// On a network failure, the preference is set to the opposite of what was
						// written above.
						AppPrefs.editor.putBoolean("KEY_HIDE_AGE", isChecked).commit();
						FenrozaApp.showToast(getContext(), "Could not update, please try again");
					}
				});
			}
		});
		this.datePicker = (DatePicker) findViewById(R.id.date_picker);

		final boolean isDobSet = AppPrefs.getPreferences().getBoolean("KEY_IS_DOB_SET", false);
		if (isDobSet) {
			findViewById(R.id.linearlayout_dob).setVisibility(View.GONE);
			// Hidden even for women, since the age switch appears only while the date of birth has
			// not been set.
			hideAgeLayout.setVisibility(View.GONE);
		}
		Calendar cal = Calendar.getInstance();
		// The latest selectable birth date is today minus 15 years, and the picker opens one year
		// before that, 16 years back.
		cal.add(Calendar.YEAR, -15);
		datePicker.setMaxDate(cal.getTimeInMillis());
		datePicker.updateDate(cal.get(Calendar.YEAR)-1, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// Registered after updateDate, so the opening date above never counts as a choice and the
		// user must move the picker.
		datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(int year, int month, int day) {
				selectedYear = year;
				selectedMonth = month;
				selectedDay = day;
				Calendar calendar = Calendar.getInstance();
				// Example: with a birth year 20 years back and a birth month later than the
				// current month, age is 20 - 1 = 19. On the birthday itself, no year is
				// subtracted.
				age = calendar.get(Calendar.YEAR) - selectedYear;
				// Birthday not reached yet this year
				if(calendar.get(Calendar.MONTH) < selectedMonth || (calendar.get(Calendar.MONTH) == selectedMonth && calendar.get(Calendar.DAY_OF_MONTH) < selectedDay)) {
					age--;
				}
			}
		});

		TextView textViewProfileIncomplete = (TextView) findViewById(R.id.profile_incomplete);
		textViewProfileIncomplete.setTypeface(textViewProfileIncomplete.getTypeface(), Typeface.BOLD);

		TextView textViewDob = (TextView) findViewById(R.id.textview_dob);
		textViewDob.setTypeface(textViewDob.getTypeface(), Typeface.BOLD);

		TextView textViewGender = (TextView) findViewById(R.id.textview_gender);
		textViewGender.setTypeface(textViewDob.getTypeface(), Typeface.BOLD);

		TextView textViewhideAge = (TextView) findViewById(R.id.textview_hide_age);
		textViewhideAge.setTypeface(textViewDob.getTypeface(), Typeface.BOLD);

		final ImageView imageViewMale = (ImageView) findViewById(R.id.imageview_male);
		final ImageView imageViewFemale = (ImageView) findViewById(R.id.imageview_female);

		findViewById(R.id.linearlayout_male_option).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gender = "male";
				hideAgeLayout.setVisibility(View.GONE);
				// Both marks are reset before the chosen one gets the dot, so only one option
				// looks selected.
				imageViewMale.setImageResource(R.drawable.opinion_card_unselected_radio_button);
				imageViewFemale.setImageResource(R.drawable.opinion_card_unselected_radio_button);
				imageViewMale.setImageResource(R.drawable.pink_dot);
			}
		});

		findViewById(R.id.linearlayout_female_option).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gender = "female";
				// The age switch is offered only while the date of birth has not been set.
				if(!isDobSet) {
					hideAgeLayout.setVisibility(View.VISIBLE);
				}
				imageViewMale.setImageResource(R.drawable.opinion_card_unselected_radio_button);
				imageViewFemale.setImageResource(R.drawable.opinion_card_unselected_radio_button);
				imageViewFemale.setImageResource(R.drawable.pink_dot);
			}
		});

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A date is required only when the date section was shown. Gender is always
				// required, though a stored gender already fills it.
				if (!isDobSet && (selectedDay == -1 || selectedMonth == -1 || selectedYear == -1)) {
					FenrozaApp.showToast(getContext(), "Please update correct Date of birth");
					return;
				}
				if(gender.isEmpty()) {
					FenrozaApp.showToast(getContext(), "Please chose your gender");
					return;
				}
				// The subclass and the toast see the values before the server answers, and the
				// dialog closes without waiting. Prefs change only on a passing response; a refused or
				// failed request then shows an error toast.
				saveDetails(age, gender);
				FenrozaApp.showToast(getContext(), "Updated profile details");
				// When the date of birth was already set, day, month and year are still -1 here.
				FenrozaApiClient.getApi().setDobGender(selectedDay, selectedMonth, selectedYear, gender, new Callback<ApiResponse>() {
					@Override
					public void success(ApiResponse apiResponse, Response response) {
						if(FenrozaApiClient.isPassResponse(apiResponse, response)) {
							AppPrefs.editor.putString("gender", gender).commit();
							AppPrefs.editor.putInt("age", age).commit();
							AppPrefs.editor.putBoolean("KEY_IS_DOB_SET", true).commit();
						} else {
							// Passes a refused response to failure so that both cases show the
							// same toast.
							failure(null);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						FenrozaApp.showToast(getContext(), "Something went wrong! Please try again.");
					}
				});
				dismiss();
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is saved here, but any age-switch toggles have already been sent.
				dismiss();
			}
		});
	}
}
