/*
 * Receives Firebase token refreshes, looks up the current instance-ID token, hands it to
 * ConnectionGate.saveToken, and then announces it inside the app with a local
 * "registrationComplete" broadcast that carries the token under the "token" extra.
 */
package in.netcore.smartechfcm;

import android.content.Intent;

import com.fenroza.app.ConnectionGate;
import android.support.v4.content.LocalBroadcastManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String logTag = "FirebaseInstanceIDService";

    @Override
    public final void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        ConnectionGate.saveToken(getApplicationContext(), refreshedToken);

        // Sent through LocalBroadcastManager, so only receivers registered in this app process see
        // it.
        Intent i = new Intent("registrationComplete");
        i.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
