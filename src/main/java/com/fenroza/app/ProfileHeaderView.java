/*
 * Profile tab view for HomeTabScreenActivity, built from the activity_account layout. After the
 * view is created it hides the activity's header and footer bars when the profile tab is current
 * and finds the AccountFragment. Showing the tab reloads that fragment's ad and related state, and
 * hiding it calls the fragment's onResume; both are deferred with post.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.View;

import com.fenroza.app.features.account.AccountFragment;
import com.fenroza.app.features.account.AccountPostsFragment;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.makefriends.status.video.R;

public final class ProfileHeaderView extends BaseTabView {
    Context context;

    public ProfileHeaderView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected final void onViewCreated(View rootView) {
        // The context is cast, so this view must be created with a HomeTabScreenActivity.
        if (((HomeTabScreenActivity) this.context).currentTabScreen == ((HomeTabScreenActivity) this.context).profileTab) {
            ((HomeTabScreenActivity) this.context).footerNavBar.setVisibility(View.GONE);
            ((HomeTabScreenActivity) this.context).headerBar.setVisibility(View.GONE);
        }

        // host comes from BaseTabView; until this line runs accountFragment is null, which both
        // later callbacks check.
        accountFragment = (AccountFragment) host.getSupportFragmentManager().findFragmentById(R.id.account_fragment);
    }

    @Override
    public final void onShown() {
        super.onShown();
        // post runs the refresh after the current message on the view's thread instead of inside
        // the show call.
        post(() -> refreshAccountScreen());
    }
    AccountFragment accountFragment;
    private void refreshAccountScreen() {
        if(accountFragment != null && accountFragment.isAdded()) {
            if(accountFragment.adView != null) {
                accountFragment.adView.load(accountFragment.getResources().getString(R.string.native_banner_ad_unit_profile_screen), null, "My Profile Screen");
            }
            if (accountFragment.postsFragment != null && accountFragment.postsFragment.isAdded()) {
                AccountPostsFragment postsFragment = (AccountPostsFragment) accountFragment.postsFragment;
                // The first list row may be missing or of another holder type, and any exception
                // from the cast or call is swallowed.
                try {
                    ((UserPostsAdapter.CardViewHolder) postsFragment.postsList.findViewHolderForAdapterPosition(0)).releasePreview();
                } catch (Exception ignored) {}
            }
            accountFragment.refreshRemoveAdButton();
        }
    }
    @Override
    public final void onHidden() {
        super.onHidden();
        post(new Runnable() {
            public final void run() {
                if(accountFragment != null && accountFragment.isAdded()) {
                    accountFragment.onResume();
                }
            }
        });
    }
    @Override
    protected final int getLayoutId() {
        return R.layout.activity_account;
    }
}
