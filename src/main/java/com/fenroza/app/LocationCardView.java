/*
 * Card that shows a location name and switches between a selected and an unselected look when
 * tapped. Selection and its styling change only while editable is true; turning editing off while
 * selected swaps the selected icon for its unchangeable form. The place name, id and type are
 * stored for callers, and setLocation sets the name and the shown text together.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

public final class LocationCardView extends LinearLayout implements View.OnClickListener {
	private TextView nameText;
	private Context context;
	private ImageView selectedIcon, unselectedIcon;
	private boolean editable = true;
	private View rootView, locationContainer;
	private String placeName, placeId, placeType;
	private boolean selected;

	public LocationCardView(Context context) {
		super(context);
		this.context = context;
		// Inflating into this view makes rootView the card itself, so a tap anywhere on the card
		// toggles selection.
		rootView = LayoutInflater.from(this.context).inflate(R.layout.cardview_add_location, this);
		locationContainer = rootView.findViewById(R.id.location_layout);
		nameText = (TextView) rootView.findViewById(R.id.location_text);
		selectedIcon = (ImageView) rootView.findViewById(R.id.location_selected);
		unselectedIcon = (ImageView) rootView.findViewById(R.id.location_unselected);
		// editable is already true here, so the unselected style is applied.
		setSelected(false);
		rootView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setSelected(!selected);
	}

	/**
	 * Only the inner container is hidden, with GONE so it takes no space; the card keeps its own
	 * visibility.
	 */
	public void setVisible(boolean visibility) {
		if (visibility) {
			locationContainer.setVisibility(View.VISIBLE);
		} else {
			locationContainer.setVisibility(View.GONE);

		}
	}

	public void setLocation(String location) {
		placeName = location;
		nameText.setText(location);
	}

	public String getPlaceName() {
		return placeName;
	}

	/**
	 * Unlike setLocation, this changes the stored name but not the shown text.
	 */
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public void setEditable(boolean value) {
		editable = value;

		// Only the icon image changes; the selection stays as it was, and setSelected does nothing
		// more until editing is turned back on.
		if (!editable && selected) {
			selectedIcon.setImageResource(R.drawable.selected_location_circle_unchangable);
		}
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceType() {
		return placeType;
	}

	public void setPlaceType(String placeType) {
		this.placeType = placeType;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		// When not editable, selection and style stay untouched, but the lines after this block
		// still run.
		if (editable) {
			this.selected = isSelected;

			if (selected) {
				locationContainer.setBackgroundResource(R.drawable.invited_people_card_going_bg);
				selectedIcon.setVisibility(View.VISIBLE);
				selectedIcon.setImageResource(R.drawable.selected_location_circle);
				unselectedIcon.setVisibility(View.GONE);

				nameText.setTextColor(Color.parseColor("#ffffff"));
			} else {
				locationContainer.setBackgroundResource(R.drawable.invited_people_card_bg);
				selectedIcon.setVisibility(View.GONE);
				unselectedIcon.setVisibility(View.VISIBLE);

				nameText.setTextColor(Color.parseColor("#666666"));
			}
		}
		// Selection event name; the built string is not used
		new StringBuilder("SELECT_").append(placeType);
		FenrozaApp.getInstance();
	}
}
