/*
 * Turns a tap on an autocomplete suggestion into a place-details lookup by starting a new
 * PlaceDetailsTask on the shared helper.
 */
package com.fenroza.app;

import android.view.View;
import android.widget.AdapterView;

public final class PlaceSearchItemClickListener implements AdapterView.OnItemClickListener {
	
	final PlaceSearchHelper helper;

	public PlaceSearchItemClickListener(PlaceSearchHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The position is recomputed from the view and indexes helper.predictions, which must be
		// the list behind the adapter.
		position = adapterView.getPositionForView(view);
		helper.new PlaceDetailsTask().execute(helper.predictions.get(position).get("reference"));
	}

}
