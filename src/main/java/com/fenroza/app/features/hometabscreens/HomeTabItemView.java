/*
 * A single tab cell for the home screen's tab bar that shows an icon, a label, a circular bordered
 * icon and a notification dot. setTab must run before setSelected, because setSelected reads the
 * stored TabType's TabState and would otherwise dereference a null tabItem. Selection is written
 * into the TabState owned by the enum constant, so that state is shared by every view showing the
 * same tab and outlives any one view. Taps on the circular icon are forwarded to this view's own
 * click handling.
 */
package com.fenroza.app.features.hometabscreens;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.PixelUtils;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.makefriends.status.video.R;

public class HomeTabItemView extends FrameLayout {


	private ImageView iconView;
	private TextView labelView;
	private TabType tabItem;
    private View indicatorDot;
    private CircularImageView circleIcon;

	public HomeTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.tab_item_view, this);

		iconView = (ImageView) findViewById(R.id.icon);
        circleIcon = (CircularImageView) findViewById(R.id.icon_circle);

        // The border width is whatever PixelUtils.toPixels returns for 2 with this context; it is
        // set once here and only the border color changes later.
        circleIcon.setBorderWidth(PixelUtils.toPixels(getContext(), 2));

        // Routing the icon's taps through performClick means a click listener set on this whole
        // view also fires when the circular icon is tapped.
        circleIcon.setOnClickListener(this::onIconClick);

        labelView = (TextView) findViewById(R.id.label);
        indicatorDot = findViewById(R.id.indicator_dot);
    }

    @Override
    public void setSelected(boolean selected) {
        // This mutates the enum constant's TabState, so a later setTab call on any view picks its
        // icon from this flag.
        tabItem.style.selected = selected;
        iconView.setImageResource(selected ?tabItem.style.selectedIcon : tabItem.style.defaultIcon);
        circleIcon.setBorderColor(Color.parseColor(selected ? "#ff4081" : "#ffffff"));
        // The label is only applied here, not in setTab, so a freshly bound tab shows no label
        // text until setSelected is called.
        labelView.setText(tabItem.style.label);
	}

    private void onIconClick(View view) {
        performClick();
    }

    public void setTab(TabType tab) {
		tabItem = tab;
		// Only the icon is refreshed from the shared selected flag; the border color and label
		// stay as they were until setSelected runs.
		iconView.setImageResource(tab.style.selected ? tab.style.selectedIcon : tab.style.defaultIcon);
	}

    public final void setDotVisibility(boolean visible, String notificationType) {
        // Any type other than exactly "YELLOW_DOT" gets the default dot, and a null type throws
        // because equals is called on it.
        if(notificationType.equals("YELLOW_DOT")){
            indicatorDot.setBackgroundResource(R.drawable.ic_yellow_dot);
        }else {
            indicatorDot.setBackgroundResource(R.drawable.menu_bar_notification_dot);
        }
        indicatorDot.setVisibility(visible ? VISIBLE : GONE);
    }

    public TabType getTabItem() {
		return tabItem;
	}

	/**
	 * Only Chat and Content carry ids, labels and icons; the other three use the empty TabState,
	 * so their label is null and both icon ids are 0.
	 */
	public static enum TabType {
		Chat(new TabState(1, "Chats", R.drawable.chat_tab_icon_selected, R.drawable.chat_tab_icon_default)),
        AddaPlus(new TabState()),
        profile(new TabState()),
        notification(new TabState()),
        Content(new TabState(2, "Status", R.drawable.home_tab_icon_selected, R.drawable.home_tab_icon_default));
		TabState style;

		TabType(TabState style) {
			this.style = style;
		}
	}

     /**
      * Plain mutable holder whose public fields are read and written directly by HomeTabItemView;
      * selected starts false in both constructors.
      */
     public final static class TabState {

        public int selectedIcon;
		public boolean selected = false;
        public String label;
		public int defaultIcon;
		public int tabId;

        public TabState(int tabId, String label, int selectedIcon, int defaultIcon) {
            this.selectedIcon = selectedIcon;
            this.defaultIcon = defaultIcon;
            this.selected = false;
            this.label = label;
			this.tabId = tabId;
        }

        public TabState() {
            this.selected = false;
        }
    }

}
