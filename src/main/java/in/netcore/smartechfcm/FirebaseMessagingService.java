/*
 * Handles incoming Firebase messages. The sender and any notification body are only logged. A
 * non-empty data map is converted into a JSONObject and passed to ConnectionGate.sendPayload with
 * 0 as its last argument. A message that carries only a notification payload therefore goes no
 * further than the log.
 */
package in.netcore.smartechfcm;

import android.os.Bundle;
import android.util.Log;

import com.fenroza.app.ConnectionGate;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String logTag = FirebaseMessagingService.class.getSimpleName();

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(logTag, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(logTag, "Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }

        if (remoteMessage.getData().size() > 0) {
            Log.e(logTag, "Data Payload: " + remoteMessage.getData().toString());
            try {
                // JSONObject's map constructor takes every key/value pair of the data map; any
                // failure here or in sendPayload is logged and the message is dropped.
                JSONObject json = new JSONObject(remoteMessage.getData());

                ConnectionGate.sendPayload(getApplicationContext(), json, 0);
            } catch (Exception e) {
                Log.e(logTag, "Exception: " + e.getMessage());
            }
        }

    }

}
