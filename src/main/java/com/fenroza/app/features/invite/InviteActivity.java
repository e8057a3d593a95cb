package com.fenroza.app.features.invite;

import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.fenroza.app.MainActivity;
import com.makefriends.status.video.R;

/**
 * Hosts the invite screen fragment.
 */
public class InviteActivity extends MainActivity {
    NewInviteFragment inviteFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);
        // A new fragment is created and added on first creation; after recreation the restored one is reused.
        if (savedInstanceState != null) {
            inviteFragment = (NewInviteFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }
        inviteFragment = new NewInviteFragment();
        NewInviteFragment fragment = inviteFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }
}
