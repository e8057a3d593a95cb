/*
 * Draws one tab as an icon inside a circular border, and swaps the icon and border colour when
 * selection changes. Each TabItemType constant owns a single mutable TabItemInfo, so the selected
 * flag lives on the enum constant and is shared by every view that shows that type. setTab must
 * run before setSelected, because setSelected reads the stored type.
 */
package com.fenroza.app.features.tabscreen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenroza.app.PixelUtils;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.makefriends.status.video.R;

public class TabItemView extends FrameLayout {
    private CircularImageView iconCircle;
    private ImageView icon;
    private TabItemType tabItem;
    private View indicatorDot;

    @Override
    public void setSelected(boolean flag) {
        // super.setSelected is not called, so only the tab info, the icon and the border change,
        // not the view's own selected state.
        tabItem.info.selected = flag;
        icon.setImageResource(flag ? tabItem.info.selectedIconRes : tabItem.info.unselectedIconRes);
        iconCircle.setBorderColor(Color.parseColor(flag ? "#ff4081" : "#ffffff"));
    }

    private void onIconClick(View view) {
        // Taps land on the circle, which has its own listener, so they are passed on to make the
        // listeners set on this view fire.
        performClick();
    }

    public void setTab(TabItemType tabItemType) {
        tabItem = tabItemType;
        TabItemInfo tabItemInfo = tabItemType.info;
        // The icon follows the selected flag already stored on the enum's info, which another view
        // of the same type may have set.
        icon.setImageResource(tabItemInfo.selected ? tabItemInfo.selectedIconRes : tabItemInfo.unselectedIconRes);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.tab_item_view, this);

        icon = findViewById(com.facebook.R.id.icon);
        iconCircle = findViewById(R.id.icon_circle);
        iconCircle.setBorderWidth(PixelUtils.toPixels(getContext(), 2));
        iconCircle.setOnClickListener(view -> onIconClick(view));

        indicatorDot = findViewById(R.id.indicator_dot);
    }

    public TabItemType getTabItem() {
        return tabItem;
    }

    public static enum TabItemType {
        Friends(new TabItemInfo("Talk", R.drawable.chat_tab_icon_selected, R.drawable.chat_tab_icon_default)),
        /**
         * Hash gets an empty info: no label, and both icon resources are left at zero.
         */
        Hash(new TabItemInfo()),
        Scroll(new TabItemInfo("Content", R.drawable.home_tab_icon_selected, R.drawable.home_tab_icon_default));

        TabItemType(TabItemInfo tabItemInfo) {
            this.info = tabItemInfo;
        }

        TabItemInfo info;
    }

    public static final class TabItemInfo {
        public boolean selected = false;

        public TabItemInfo(String label, int selectedIconRes, int unselectedIconRes) {
            this.selectedIconRes = selectedIconRes;
            this.unselectedIconRes = unselectedIconRes;
            selected = false;
            this.label = label;
        }

        public TabItemInfo() {
        }

        public int selectedIconRes;
        public int unselectedIconRes;
        public String label;
    }
}
