package in.netcore.smartechfcm;

import android.content.Intent;

import com.fenroza.app.ConnectionGate;
import com.fenroza.app.LocalBroadcaster;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String logTag = "FirebaseInstanceIDService";

    @Override
    public final void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().e();

        ConnectionGate.saveToken(getApplicationContext(), refreshedToken);

        Intent i = new Intent("registrationComplete");
        i.putExtra("token", refreshedToken);
        LocalBroadcaster.getInstance(this).sendBroadcast(i);
    }
}
