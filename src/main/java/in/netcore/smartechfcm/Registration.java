/*
 * Background worker that turns app intents into HTTP POSTs against HOST: handleIntent picks an
 * endpoint by the intent action, builds the JSON body with an AdIdReader builder and sends it
 * through postToServer. postToServer form-encodes the JSON as a single data field. On a non-200
 * reply or an exception, it stores the URL and body through DbHelper.storeRequest. The stored
 * requests are read back as one delimited string and replayed by resendStoredRequests, which only
 * the event-tracking action triggers. Registration also records the push token in the smt_token
 * table and, after a non-empty server reply, schedules PushAmpService.
 */
package in.netcore.smartechfcm;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenroza.app.AdIdReader;
import com.fenroza.app.BaseIntentService;
import com.fenroza.app.ConnectionGate;
import com.fenroza.app.DbHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import in.netcore.smartechfcm.amplifier.PushAmpService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Registration extends BaseIntentService {
    /** The push host; the setting netcore.url points it elsewhere. */
    static final String HOST = System.getProperty("netcore.url", "https://pn.notify-host.example");
    /**
     * Used by postToServer and resendStoredRequests for the store-and-forward queue; it is created
     * in the constructor so every action can reach it.
     */
    DbHelper dbHelper = null;

    public Registration()
    {
        dbHelper = new DbHelper(this);
    }

    @Override
    public final void handleIntent(Intent intent) {
        String action = intent.getAction();

        // Each case reads its own intent extras and swallows its exceptions with break. A failure
        // before postToServer, such as a bad JSON extra or a builder error, drops the request
        // without storing it for a resend.
        switch (action) {
            case "com.netcore.registration.register":
                try {
                    String appid = intent.getStringExtra("appid");
                    String pushid = intent.getStringExtra("pushid");
                    String identity = intent.getStringExtra("identity");
                    String aid = intent.getStringExtra("eventid");
                    String tid = intent.getStringExtra("tx");
                    String sid = intent.getStringExtra("sessionid");

                    // The token is first looked up in the "ah_firebase" preferences under "regId";
                    // a null or empty value falls through to Firebase below.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                    String token = prefs.getString("regId", null);

                    // Wait until a token is available
                    FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                    // Keeps calling getToken until it returns a non-empty string, blocking this
                    // worker meanwhile; the registration body cannot be built without a token.
                    while (token == null || token.equalsIgnoreCase("")) {
                        token = instanceId.getToken();
                    }

                    // smt_token keeps the current token and the one before it; only the first row
                    // returned is read.
                    SQLiteDatabase db = new DbHelper(this).openHelper.getWritableDatabase();
                    Cursor cursorToken = db.query(
                            "smt_token",  // The table to query
                            new String[]{"token", "old_token"},             // The array of columns to return (pass null to get all)
                            null,              // The columns for the WHERE clause
                            null,          // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            null               // The sort order
                    );
                    // On first registration both columns get the same token, e.g. token T and
                    // old_token T.
                    if (cursorToken.getCount() == 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("token", token);
                        cv.put("old_token", token);

                        db.insert("smt_token", null, cv);
                    } else {
                        // Later runs move the stored token into old_token. After the first insert
                        // (T, T), a new token T2 matches old_token = T and the row becomes (T2,
                        // T).
                        cursorToken.moveToFirst();
                        String oldToken = cursorToken.getString(cursorToken.getColumnIndex("token"));

                        ContentValues cv = new ContentValues();
                        cv.put("token", token);
                        cv.put("old_token", oldToken);

                        String selection = "old_token = ?";
                        String[] selectionArgs = {oldToken};
                        db.update("smt_token", cv, selection, selectionArgs);
                    }
                    cursorToken.close();
                    db.close();

                    String urlLocal = HOST + "/pn_register";
                    JSONObject register_params = AdIdReader.buildRegisterParams(this, appid, pushid, identity, token, aid, tid, sid);
                    String registerResponse = postToServer(urlLocal, register_params.toString());


                    SharedPreferences prefs_n = getSharedPreferences(
                            "NetcorePrefsFile", Context.MODE_PRIVATE);
                    // An empty response is what postToServer returns on failure, so neither the
                    // expired flag nor the job is touched then.
                    if (registerResponse != null && !registerResponse.isEmpty()) {
                        JSONObject res = new JSONObject(registerResponse);
                        int panelStatus = res.optInt("panelStatus", 0);
                        SharedPreferences.Editor editor = prefs_n.edit();
                        // expiredFlag is 0 only when panelStatus is 1; a missing panelStatus
                        // defaults to 0 and gives 1. The periodic PushAmpService job then runs
                        // every 15 minutes under job id 1001, and scheduling the same id again
                        // replaces the earlier job rather than adding a second one.
                        editor.putInt("expiredFlag", (panelStatus == 1) ? 0 : 1).commit();
                        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(1001,
                                new ComponentName(this, PushAmpService.class)).setPeriodic(TimeUnit.MINUTES.toMillis(15)).build());
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse error on the server reply, ends
                    // registration silently; the token row may already be written at that point.
                    break;
                }
                break;
            case "com.netcore.registration.deregister":
                try {
                    String appid =  intent.getStringExtra("appid");
                    String pushid = intent.getStringExtra("pushid");
                    String aid =  intent.getStringExtra("eventid");
                    String tid = intent.getStringExtra("tx");
                    String sid = intent.getStringExtra("sessionid");

                    String urlLocal = HOST + "/pn_deregister";
                    // Deregistration sends no identity and ignores the server reply.
                    JSONObject urlDeRegisterParams = AdIdReader.buildDeregisterParams(this, appid, pushid, aid, tid, sid);
                    postToServer(urlLocal, urlDeRegisterParams.toString());
                } catch (Exception e) {
                    break;
                }
                break;

            case "com.netcore.registration.login":
                try {
                    String appid = intent.getStringExtra("appid");
                    String pushid = intent.getStringExtra("pushid");
                    String identity = intent.getStringExtra("identity");
                    String aid = intent.getStringExtra("eventid");
                    String tid = intent.getStringExtra("tx");
                    String sid = intent.getStringExtra("sessionid");
                    String payload = intent.getStringExtra("payload");

                    String urlLocal = HOST + "/pn_login";
                    // The login builder takes tid, sid and aid in that order, which differs from
                    // the register builder's aid, tid, sid.
                    JSONObject urlLoginParams = AdIdReader.buildLoginParams(this, appid, pushid, identity, tid, sid, aid);
                    postToServer(urlLocal, urlLoginParams.toString());
                } catch (Exception e) {
                    break;
                }
                break;
            case "com.netcore.registration.logout":
                try {
                    String appid = intent.getStringExtra("appid");
                    String pushid = intent.getStringExtra("pushid");
                    String identity = intent.getStringExtra("identity");
                    String aid = intent.getStringExtra("eventid");
                    String tid = intent.getStringExtra("tx");
                    String sid = intent.getStringExtra("sessionid");
                    String payload = intent.getStringExtra("payload");

                    String urlLocal = HOST + "/pn_logout";
                    // Same argument order as login; the reply is ignored.
                    JSONObject urlLoginParams = AdIdReader.buildLogoutParams(this, appid, pushid, identity, tid, sid, aid);
                    postToServer(urlLocal, urlLoginParams.toString());
                } catch (Exception e) {
                    break;
                }
                break;
            case "com.netcore.notification.delivered":
                try {
                    String trid =  intent.getStringExtra("trid");
                    String urldeliver = HOST + "/pn_deliver";
                    // isAmplified defaults to 0 when the extra is absent.
                    JSONObject deliverParams = AdIdReader.buildDeliveredParams(this, trid, intent.getIntExtra("isAmplified", 0));
                    postToServer(urldeliver, deliverParams.toString());
                } catch (Exception ex) {
                    break;
                }
                break;

            case "com.netcore.notification.opened":
                try {
                    String trid =  intent.getStringExtra("trid");
                    String deeplink = intent.getStringExtra("deeplink");
                    String urlLocal = HOST + "/pn_open";
                    // The deeplink extra may be null; it is passed to the builder unchanged.
                    JSONObject openParams = AdIdReader.buildOpenedParams(this, trid, deeplink);
                    postToServer(urlLocal, openParams.toString());
                } catch (Exception ex) {
                    break;
                }
                break;

            case "com.netcore.analytics.eventTracking":
                try {
                    // Before the new event is sent, queued requests from earlier failures are
                    // replayed, but only when ConnectionGate reports a connection. Requests that
                    // fail again are queued anew by postToServer.
                    if (ConnectionGate.isConnectionAvailable(getApplicationContext())) {
                        String pendingReq = dbHelper.getPendingRequests();
                        if (pendingReq != null && !pendingReq.isEmpty()) {
                            resendStoredRequests(pendingReq);
                        }
                    }

                    String identity = intent.getStringExtra("identity");
                    String aid = intent.getStringExtra("eventid");
                    String tid = intent.getStringExtra("tx");
                    String sid = intent.getStringExtra("sessionid");
                    JSONObject payload_details;
                    String payload = intent.getStringExtra("payload");
                    // A null or empty payload extra becomes an empty JSON object; a non-empty but
                    // malformed one throws, and the event is not sent.
                    if (TextUtils.isEmpty(payload)) {
                        payload_details = new JSONObject();
                    } else {
                        payload_details = new JSONObject(payload);
                    }

                    String urlEvents = HOST + "/app_activity";
                    JSONObject event_params = AdIdReader.buildEventParams(this, aid, tid, sid, identity, payload_details);
                    postToServer(urlEvents, event_params.toString());
                } catch (Exception e) {
                    break;
                }
                break;

            case "com.netcore.notification.replied":
                try {
                    String trid = intent.getStringExtra("trid");
                    String actionReply = intent.getStringExtra("actionReply");
                    String urldeliver = HOST + "/pn_reply";
                    JSONObject replyParams = AdIdReader.buildReplyParams(this, trid, actionReply);
                    postToServer(urldeliver, replyParams.toString());
                } catch (Exception ex) {
                    break;
                }
                break;

            case "com.netcore.analytics.profilePush":
                try {
                    String appid = intent.getStringExtra("appid");
                    String pushid = intent.getStringExtra("pushid");
                    String identity = intent.getStringExtra("identity");

                    // profileDetails must hold a JSON object string; otherwise the constructor
                    // throws and nothing is posted.
                    JSONObject profileObject = new JSONObject(intent.getStringExtra("profileDetails"));

                    String profilePushUrl = HOST + "/profilePush";
                    JSONObject profilePushParams = AdIdReader.buildProfilePushParams(this, appid, pushid, identity, profileObject);
                    postToServer(profilePushUrl, profilePushParams.toString());
                } catch (Exception e) {
                    break;
                }
                break;

            case "com.netcore.analytics.ngnEventTracking":
                try {
                    JSONObject payload_details;
                    String payload = intent.getStringExtra("payload");
                    if (TextUtils.isEmpty(payload)) {
                        payload_details = new JSONObject();
                    } else {
                        payload_details = new JSONObject(payload);
                    }

                    String urlEvents = HOST + "/app_activity_ngn";
                    // Unlike the other builders, this one receives the whole intent and reads its
                    // own extras from it.
                    JSONObject event_params = AdIdReader.buildNgnEventParams(this,intent, payload_details);

                    postToServer(urlEvents, event_params.toString());
                } catch (Exception e) {
                    break;
                }
                break;
        }
    }

    /**
     * Returns the response body, or "" when the status is not 200 or anything throws. In both
     * failure cases the original, unencoded JSON is stored with its URL so that
     * resendStoredRequests can post it again.
     */
    private String postToServer(String urlLocal, String jsonObj) {
        String line = "data=" + jsonObj;

        BufferedReader reader = null;
        HttpURLConnection conn = null;

        StringBuffer sb = new StringBuffer();
        String response = "";
        try {
            // Defined URL  where to send data
            URL url = new URL(urlLocal);

            dbHelper.getPendingRequests();

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
            SharedPreferences prefs_n = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

            // The User-Agent header comes from the "MyPref" preferences and is null when that key
            // was never set.
            String n_ua = prefs_n.getString("userAgent", null);

            // Send POST data request
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            conn.setDoOutput(true);
            conn.setRequestProperty(
                    "Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("User-Agent", n_ua);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            // The JSON is URL-encoded as UTF-8 to fit the application/x-www-form-urlencoded
            // content type; e.g. {"a":1} is sent as data=%7B%22a%22%3A1%7D.
            line = "data=" + URLEncoder.encode(jsonObj, "UTF-8");
            wr.write(line);
            wr.flush();
            wr.close();
            int responseCode = conn.getResponseCode();
            // Any status other than exactly 200, including other 2xx codes, counts as a failure
            // and queues the request.
            if (responseCode != 200) {
                dbHelper.storeRequest(urlLocal, jsonObj);
                return response;
            }
            InputStream in = conn.getInputStream();

            reader = new BufferedReader(new InputStreamReader(in));

            // Read Server Response
            String NEW_LINE_SEPARATOR = System.getProperty("line.separator");
            String inputLine;
            boolean firstLine = false;
            // Lines are rejoined with the platform separator placed only between them, so a body
            // with lines a and b becomes a + separator + b, with no trailing separator.
            while ((inputLine = reader.readLine()) != null) {
                // Append server response in string
                sb.append(firstLine ? NEW_LINE_SEPARATOR : "").append(inputLine);
                firstLine = true;
            }
            response = sb.toString();
            StringBuilder postLog = new StringBuilder();
            postLog.append("POST: ").append(urlLocal).append(" ->  ").append(line).append(" --- ").append(conn.getResponseCode()).append(" ").append(conn.getResponseMessage()).append("   ").append(sb.toString());
        } catch (final Exception ex) {
            // Covers malformed URLs and network errors alike, so an unreachable server also leads
            // to a stored request.
            dbHelper.storeRequest(urlLocal, jsonObj);
        } finally {
            // Closing the reader and disconnecting happen on every path, including the early
            // return for a non-200 status.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    // Stored requests are "url|||params" entries joined by "///"
    private void resendStoredRequests(String pendingReq) throws Exception {
        String[] eachReqArr = pendingReq.split("\\/\\/\\/");
        // All matching storeForward rows are deleted in a first pass, before any resend, so a
        // request that fails again and is re-queued by postToServer keeps its fresh row.
        for (int i = 0; i < eachReqArr.length; i++) {
            String urlLocal = eachReqArr[i].split("\\|\\|\\|")[0];
            // Deletion is by URL, so every stored row for that endpoint is removed, duplicates
            // included; each entry is still resent once per occurrence in the string.
            dbHelper.openHelper.getWritableDatabase().delete("storeForward", "Url = ?", new String[]{urlLocal});
        }
        for (int i = 0; i < eachReqArr.length; i++) {
            String[] reqDetails = eachReqArr[i].split("\\|\\|\\|");
            // An entry without a ||| part makes reqDetails[1] throw; the exception propagates to
            // the eventTracking case, which then skips the new event.
            postToServer(reqDetails[0], reqDetails[1]);
        }
    }
}
