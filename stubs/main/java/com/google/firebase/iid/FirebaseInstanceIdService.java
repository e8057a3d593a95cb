/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (served by no registry): the
 * service told when the push token changes; the stand-in's token never changes by itself.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
