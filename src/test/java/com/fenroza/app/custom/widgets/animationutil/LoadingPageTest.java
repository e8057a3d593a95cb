/*
 * Checks how LoadingPage reacts to a failed request: which view it shows, which listener it calls,
 * and that a dismissed page ignores later errors. Connectivity is switched off through the
 * ConnectivityManager shadow between calls, so the same failure can take the network-error path.
 */
package com.fenroza.app.custom.widgets.animationutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import retrofit.RetrofitError;

/** The loading page of the list screens: a failed request shows the right error, offline it retries on a tap, a dismissed page stays hidden. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingPageTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A network-kind Retrofit error wrapping an IOException; both tests pass this same failure.
     */
    private static RetrofitError failure() {
        return RetrofitError.networkError("https://api.example/get_feed/", new IOException("timeout"));
    }

    @Test
    public void errorsShowTheirViewAndOfflineTapRetries() {
        LoadingPage page = new LoadingPage(activity, null);
        int[] errors = {0};
        int[] retries = {0};
        page.setErrorListener(() -> errors[0]++);
        page.setLoadingListener(() -> retries[0]++);

        // With a network present, the failure is expected to show the general error view and call
        // the error listener once.
        page.showError("Feed", failure());
        assertEquals(View.VISIBLE, page.otherErrorView.getVisibility());
        assertEquals(1, errors[0]);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next identical failure take the offline path,
        // whose view retries on a tap and switches back to the loading view.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.showError("Feed", failure());
        assertEquals(View.VISIBLE, page.networkErrorView.getVisibility());
        page.networkErrorView.performClick();
        assertEquals(1, retries[0]);
        assertEquals(View.VISIBLE, page.loadingView.getVisibility());
    }

    @Test
    public void dismissedPageShowsNoLaterError() {
        LoadingPage page = new LoadingPage(activity, null);
        int[] errors = {0};
        page.setErrorListener(() -> errors[0]++);

        // Once dismissed, the page stays GONE, and a later error neither shows anything nor
        // reaches the listener.
        page.dismissLoading();
        page.showError("Feed", failure());

        assertEquals(View.GONE, page.getVisibility());
        assertEquals(0, errors[0]);
    }
}
