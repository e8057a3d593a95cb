/*
 * Hosts a HashTagHomeFragment in the fragment_container of the activity_hashtag_home layout.
 */
package com.fenroza.app.features.hashtags;

import android.os.Bundle;

import butterknife.ButterKnife;

import android.support.v4.app.FragmentTransaction;
import com.fenroza.app.MainActivity;
import com.makefriends.status.video.R;

public class HashTagHomeActivity extends MainActivity {

    HashTagHomeFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_home);
        ButterKnife.bind(this);

        fragment = new HashTagHomeFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so each onCreate, including one after a configuration change,
        // leaves a single new fragment in the container instead of stacking them.
        ft.replace(R.id.fragment_container,fragment);
        ft.commit();
    }
}
