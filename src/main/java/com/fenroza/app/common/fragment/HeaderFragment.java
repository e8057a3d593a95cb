/*
 * Top bar fragment whose menu button either goes back or opens the side menu, depending on
 * backEnabled. showBackButton switches it to back mode and swaps the logo, and setSubmitVisible
 * shows or hides a submit button. Both reach into headerView, so they must be called only after
 * onCreateView has run.
 */
package com.fenroza.app.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

public class HeaderFragment extends Fragment implements View.OnClickListener {

    /**
     * Public, but setting it directly does not swap the logo; showBackButton does both.
     */
    public boolean backEnabled = false;
    public View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is true, so when container is non-null the layout is added to it here and
        // the view returned is container itself, not the layout's own root.
        headerView = inflater.inflate(R.layout.fragment_header, container, true);
        headerView.findViewById(R.id.hamburger_main).setOnClickListener(this);
        return headerView;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        int id = v.getId();
        if(id == R.id.hamburger_main) {
            if(backEnabled) {
                activity.onBackPressed();
            } else {
                // The side pane opens only under a NavigationDrawerActivity; the menu call runs
                // either way.
                if(activity instanceof NavigationDrawerActivity) {
                    ((NavigationDrawerActivity)activity).openSidePane();
                }
                FenrozaApp.onHeaderMenuClicked();
            }
        }
    }

    /**
     * Nothing here switches back; once set, back mode stays for this fragment.
     */
    public final void showBackButton() {
        backEnabled = true;
        ImageView logo = (ImageView) headerView.findViewById(R.id.fenroza_logo);
        logo.setImageResource(R.drawable.fenroza_header_logo_with_back);
    }

    /**
     * Hiding uses GONE, so the button also gives up its space in the bar.
     */
    public final void setSubmitVisible(boolean visible) {
        if(visible) {
            headerView.findViewById(R.id.header_submit_button).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.header_submit_button).setVisibility(View.GONE);
        }
    }
}
