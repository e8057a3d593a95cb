/*
 * Collects a college name and city from two text fields and sends them to the server as a
 * suggestion through the shared API client. Two text watchers keep the submit button's enabled and
 * selected state in step with both fields. The click handler trims the input before making the
 * asynchronous call, and its callback only shows a toast.
 */
package com.fenroza.app.features.college;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SuggestCollegeActivity extends MainActivity {
    EditText collegeNameEditText;
    EditText cityEditText;
    Button submitButton;
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_suggest_college);
        ((TextView) findViewById(R.id.headerTextView)).setText(getString(R.string.title_activity_suggest_college));
        this.collegeNameEditText = (EditText) findViewById(R.id.activity_suggest_college_name_edittext);
        this.cityEditText = (EditText) findViewById(R.id.activity_suggest_college_city_edittext);
        this.submitButton = (Button) findViewById(R.id.activity_suggest_send_button);
        // Clearing the transformation method shows the button label exactly as the string resource
        // spells it, without the theme's text transformation.
        this.submitButton.setTransformationMethod(null);
        this.collegeNameEditText.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            public final void afterTextChanged(Editable editable) {
                // Each field needs more than two characters, counted before trimming, before
                // submitting is allowed. For example, "MIT" with city "NY" keeps the button off.
                if (editable.length() <= 2 || SuggestCollegeActivity.this.cityEditText.getText().length() <= 2) {
                    // Selected and enabled always change together, so the button's look matches
                    // whether it accepts clicks.
                    SuggestCollegeActivity.this.submitButton.setSelected(false);
                    SuggestCollegeActivity.this.submitButton.setEnabled(false);
                    return;
                }
                SuggestCollegeActivity.this.submitButton.setSelected(true);
                SuggestCollegeActivity.this.submitButton.setEnabled(true);
            }
        });
        this.cityEditText.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            public final void afterTextChanged(Editable editable) {
                // Mirrors the name watcher, so editing either field re-evaluates the pair: this
                // field's new length and the name field's current length must both exceed two.
                if (editable.length() <= 2 || SuggestCollegeActivity.this.collegeNameEditText.getText().length() <= 2) {
                    SuggestCollegeActivity.this.submitButton.setSelected(false);
                    SuggestCollegeActivity.this.submitButton.setEnabled(false);
                    return;
                }
                SuggestCollegeActivity.this.submitButton.setSelected(true);
                SuggestCollegeActivity.this.submitButton.setEnabled(true);
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Trimming happens only here, so padded input such as "  ab " passes the length
                // check yet sends "ab".
                String collegeName = SuggestCollegeActivity.this.collegeNameEditText.getText().toString().trim();
                String city = SuggestCollegeActivity.this.cityEditText.getText().toString().trim();
                // The success toast appears once the server
                // accepts the request; a failure shows an error message instead.
                FenrozaApiClient.getApi().suggestCollege(collegeName, city, new Callback() {
                    public final void success(Object obj, Response response) {
                        Toast.makeText(SuggestCollegeActivity.this, SuggestCollegeActivity.this.getString(R.string.college_suggest_success_toast), Toast.LENGTH_SHORT).show();
                    }
                    public final void failure(RetrofitError retrofitError) {
                        Toast.makeText(SuggestCollegeActivity.this, R.string.error_occured, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        bindBackButton();
    }
}
