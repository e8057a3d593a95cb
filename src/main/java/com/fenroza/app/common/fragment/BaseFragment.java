/*
 * Base for the app's support-library fragments. Once the activity exists it reports a screen view
 * through the application's component, and it routes the result of a permission request made with
 * permissionRequestCode to two hooks that do nothing unless a subclass overrides them.
 */
package com.fenroza.app.common.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenroza.app.AppComponent;
import com.fenroza.app.DeepLinkParser;
import com.fenroza.app.application.FenrozaApp;

public abstract class BaseFragment extends Fragment {
    /**
     * Subclasses must request permissions with this code for the hooks below to fire; results for
     * other codes go to the superclass only.
     */
    public static int permissionRequestCode = 8752;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the application is a FenrozaApp. This runs in onActivityCreated because
        // getActivity() is attached by then.
        AppComponent appComponent =
                ((FenrozaApp)getActivity().getApplication()).getAppComponent();
        // With no component the screen view is simply not reported.
        if (appComponent != null) {
            // Reports this fragment's class name as the current screen.
            appComponent.set("&cd", getClass().getSimpleName());
            appComponent.send(new DeepLinkParser.DeepLinkBuilder().build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, so for a request of several permissions the hooks
        // reflect the first alone; an empty result, as when the request is cancelled, calls
        // neither.
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                onPermissionDenied();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            }
        }
    }

    protected void onPermissionGranted() {

    }

    protected void onPermissionDenied() {

    }
}
