/*
 * Starts a new PlaceAutocompleteTask with the full current text on every change, so each keystroke
 * sends one request, and whichever task finishes last sets the suggestions.
 */
package com.fenroza.app;

import android.text.Editable;
import android.text.TextWatcher;

public final class PlaceSearchTextWatcher implements TextWatcher {
	
	final PlaceSearchHelper helper;
	
	public PlaceSearchTextWatcher(PlaceSearchHelper helper) {
		this.helper = helper;
	}
    
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		helper.new PlaceAutocompleteTask().execute(s.toString());
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
