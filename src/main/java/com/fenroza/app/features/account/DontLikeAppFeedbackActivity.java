/*
 * Builds a screen where the user picks one reason for disliking the app from a radio-style list,
 * or types their own, and sends it to the server. Each option row's click handler calls
 * clearOptions to reset every indicator, marks its own icon, stores a reason string in the shared
 * feedbackReason field and updates the submit button through setSubmitEnabled. The "other" row
 * swaps its label for an edit box, whose text watcher rebuilds feedbackReason on every change.
 * Submit reads feedbackReason and sends it with location info and an email through the API client,
 * closing the screen on a passing response.
 */
package com.fenroza.app.features.account;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.LocationUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.common.activity.UserFeedbackActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Inherits bindBackButton from MainActivity, called as the last step of onCreate.
 */
public class DontLikeAppFeedbackActivity extends MainActivity {

	/**
	 * Clickable option rows, each paired with an indicator icon below; confirmView is hidden at
	 * start and reportView is only looked up here.
	 */
	private View noFbAccountLayout, notSafeFbAccountLayout, loginFailedLayout,
			otherLayout, reportView, confirmView, appSlowLayout, batteryDrainLayout, fbLoginLayout, tooManyNotificationsLayout;

	private Button submitButton;
	/**
	 * One indicator per option row; clearOptions resets all eight to the unselected drawable.
	 */
	private ImageView noFbAccountIcon, notSafeFbAccountIcon, loginFailedIcon, otherIcon, appSlowIcon, batteryDrainIcon, fbLoginIcon, tooManyNotificationsIcon;
	private ImageView titleIcon;
	private TextView otherTextView, backLoginTextView;
	private EditText otherEditText;

	/**
	 * Holds the exact text that submit sends; starts empty and is overwritten by each row click,
	 * by a click on the other box and by each text change in it.
	 */
	private String feedbackReason = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dont_like_app_feedback);

		noFbAccountLayout = findViewById(R.id.linear_layout_report_issue_no_fb_account);
		notSafeFbAccountLayout = findViewById(R.id.linear_layout_report_issue_not_safe_fb_account);
		loginFailedLayout = findViewById(R.id.linear_layout_report_issue_login_failed);
		otherLayout = findViewById(R.id.linear_layout_report_issue_other);
        appSlowLayout = findViewById(R.id.linear_layout_report_app_slow);
        batteryDrainLayout = findViewById(R.id.linear_layout_report_battery_drain);
        fbLoginLayout = findViewById(R.id.linear_layout_fb_login);
		tooManyNotificationsLayout = findViewById(R.id.ll_too_many_notifications);

		// These handlers use icon and edit-box fields that are assigned further down; that works
		// because clicks are only delivered after onCreate has returned.
		noFbAccountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearOptions();
				noFbAccountIcon.setImageResource(R.drawable.pink_dot);

				// Fixed reasons are sent to the server verbatim as English text, not as string
				// resources.
				feedbackReason = "Not enough people near me.";

				if (feedbackReason.length() > 0) {
					setSubmitEnabled(true);
				} else {
					setSubmitEnabled(false);
				}
			}
		});

		notSafeFbAccountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearOptions();
				notSafeFbAccountIcon.setImageResource(R.drawable.pink_dot);

				feedbackReason = "People are not accepting friend requests.";

				if (feedbackReason.length() > 0) {
					setSubmitEnabled(true);
				} else {
					setSubmitEnabled(false);
				}
			}
		});

		loginFailedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearOptions();
				loginFailedIcon.setImageResource(R.drawable.pink_dot);

				feedbackReason = "I thought it was a dating app.";

				if (feedbackReason.length() > 0) {
					setSubmitEnabled(true);
				} else {
					setSubmitEnabled(false);
				}
			}
		});

        appSlowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptions();
                appSlowIcon.setImageResource(R.drawable.pink_dot);

                feedbackReason = "App is slow.";

                if (feedbackReason.length() > 0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        });

        batteryDrainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptions();
                batteryDrainIcon.setImageResource(R.drawable.pink_dot);

                feedbackReason = "Battery consumption is high.";

                if (feedbackReason.length() > 0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        });

        fbLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptions();
                fbLoginIcon.setImageResource(R.drawable.pink_dot);

                feedbackReason = "Not comfortable using Facebook login.";

                if (feedbackReason.length() > 0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        });

		tooManyNotificationsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearOptions();
				tooManyNotificationsIcon.setImageResource(R.drawable.pink_dot);

				feedbackReason = "Too many notifications.";

				if (feedbackReason.length() > 0) {
					setSubmitEnabled(true);
				} else {
					setSubmitEnabled(false);
				}
			}
		});

		otherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearOptions();
				otherIcon.setImageResource(R.drawable.pink_dot);

				// Takes the raw box text without the report_issue_other prefix the text watcher
				// adds, so re-selecting this row after typing "ads" stores just "ads"; the text
				// survives clearOptions because the box is only hidden, not emptied.
				feedbackReason = otherEditText.getText().toString();

				otherTextView.setVisibility(View.GONE);
				otherEditText.setVisibility(View.VISIBLE);

				if (feedbackReason.length() > 0) {
					setSubmitEnabled(true);
				} else {
					setSubmitEnabled(false);
				}

				otherEditText.requestFocus();
				// Focus is requested first so the keyboard opens on the box that was just made
				// visible.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(otherEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		noFbAccountIcon = (ImageView) findViewById(R.id.imageview_report_issue_no_fb_account);
		notSafeFbAccountIcon = (ImageView) findViewById(R.id.imageview_report_issue_not_safe_fb_account);
		loginFailedIcon = (ImageView) findViewById(R.id.imageview_report_issue_login_failed);
        appSlowIcon = (ImageView) findViewById(R.id.imageview_report_app_slow);
        batteryDrainIcon = (ImageView) findViewById(R.id.imageview_report_battery_drain);
        fbLoginIcon = (ImageView) findViewById(R.id.imageview_fb_login);
		otherIcon = (ImageView) findViewById(R.id.imageview_report_issue_other);
		tooManyNotificationsIcon = (ImageView)findViewById(R.id.iv_too_many_notifications);

		otherEditText = (EditText) findViewById(R.id.edittext_report_issue_other);
		otherTextView = (TextView) findViewById(R.id.textview_report_issue_other);

		// Repeats the other row's selection when the box itself is tapped, but without asking for
		// the keyboard.
		otherEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearOptions();
				otherTextView.setVisibility(View.GONE);
				otherEditText.setVisibility(View.VISIBLE);
				otherIcon.setImageResource(R.drawable.pink_dot);
				feedbackReason = otherEditText.getText().toString();

				if (feedbackReason.length() > 0) {
					setSubmitEnabled(true);
				} else {
					setSubmitEnabled(false);
				}

				otherEditText.requestFocus();
			}
		});

		otherEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilt from the prefix on every change rather than appended to, so typing "ads"
				// gives the prefix followed by "ads", not a growing concatenation.
				feedbackReason = getString(R.string.report_issue_other);

				if (s.length() > 0) {
					feedbackReason += s.toString();
				}

				// Tests only the typed text, so an empty box leaves submit disabled.
				if (s.length() > 0) {
					setSubmitEnabled(true);
				} else {
					setSubmitEnabled(false);
				}
			}
		});

		// Nothing in this screen makes confirmView visible again.
		confirmView = findViewById(R.id.activity_report_issue_confirm_view);
		confirmView.setVisibility(View.GONE);
		reportView = findViewById(R.id.activity_report_issue_view);
		titleIcon = (ImageView) findViewById(R.id.activity_report_issue_title_icon);

		submitButton = (Button) findViewById(R.id.activity_report_issue_submit);
		// Disabled until a reason is chosen; enabled and selected are always kept in step by
		// setSubmitEnabled.
		submitButton.setEnabled(false);
		submitButton.setSelected(false);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read when the button is tapped, so it reflects the latest row choice or typed
				// text.
				String feedbackReason = DontLikeAppFeedbackActivity.this.feedbackReason;
				// The location info string is passed in the phoneNumber argument, the email comes
				// from a static field on UserFeedbackActivity, and rating is always sent empty.
				String phoneNumber = LocationUtils.getLocationInfo();
				String email = UserFeedbackActivity.email;
				String rating = "";

				// The call is asynchronous; the callbacks below run when the request finishes.
				FenrozaApiClient.getApi().submitFeedback(feedbackReason, phoneNumber, email, rating, new Callback<ApiResponse>() {
					@Override
					public void success(ApiResponse apiResponse, Response response) {
						// Only a passing response shows the toast and closes the screen; a failed
						// response leaves the activity open with no message.
						if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
							Toast.makeText(DontLikeAppFeedbackActivity.this, "Thanks for the feedback", Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// The screen stays open and submit stays enabled, so the user can tap
						// again.
						Toast.makeText(DontLikeAppFeedbackActivity.this, "Could not send feedback. Please try again.", Toast.LENGTH_SHORT).show();
					}
				});

			}
		});

		backLoginTextView = (TextView) findViewById(R.id.activity_report_issue_back_login_textview);
		backLoginTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so this link gets the same slide-down exit.
				onBackPressed();
			}
		});

		final View rootView = findViewById(R.id.activity_report_issue_root_view);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Hide the title icon while the soft keyboard takes up the screen
				int heightDiff =  rootView.getRootView().getHeight() - rootView.getHeight();
				// A 100 dp threshold in pixels: with density 2.0 it is 200 px, so a 1920 px root
				// over a 1100 px view gives a difference of 820 and hides the icon.
				int maxHeightDiff = (int) ( 100 * getResources().getDisplayMetrics().density );
				if (heightDiff > maxHeightDiff) {
					titleIcon.setVisibility(View.GONE);
				} else {
					titleIcon.setVisibility(View.VISIBLE);
				}
			}
		});

		// Must come after every icon and the other label and box are looked up, since it touches
		// all of them; the screen opens with no row marked and the box hidden.
		clearOptions();
		bindBackButton();
	}

	@Override
	public void onBackPressed() {
		// The 0 means no enter animation for the screen underneath, while this one slides down as
		// it leaves.
		finish();
		overridePendingTransition(0, R.anim.layout_slide_down);
	}

	/******************************** HELPER FUNCTIONS *********************************/

	private void setSubmitEnabled(boolean enabled) {
		if (enabled) {
			submitButton.setEnabled(true);
			submitButton.setSelected(true);
		} else {
			submitButton.setEnabled(false);
			submitButton.setSelected(false);
		}
	}

	/**
	 * Only resets visuals: every indicator goes to unselected and the other row falls back to its
	 * label; feedbackReason and the submit state are left to the caller to set.
	 */
	private void clearOptions() {
		noFbAccountIcon.setImageResource(R.drawable.opinion_card_unselected_radio_button);
		notSafeFbAccountIcon
				.setImageResource(R.drawable.opinion_card_unselected_radio_button);
		loginFailedIcon
				.setImageResource(R.drawable.opinion_card_unselected_radio_button);
		otherIcon.setImageResource(R.drawable.opinion_card_unselected_radio_button);
		batteryDrainIcon.setImageResource(R.drawable.opinion_card_unselected_radio_button);
		appSlowIcon.setImageResource(R.drawable.opinion_card_unselected_radio_button);
        fbLoginIcon.setImageResource(R.drawable.opinion_card_unselected_radio_button);
		tooManyNotificationsIcon.setImageResource(R.drawable.opinion_card_unselected_radio_button);
		otherTextView.setVisibility(View.VISIBLE);
		otherEditText.setVisibility(View.GONE);
	}

}
