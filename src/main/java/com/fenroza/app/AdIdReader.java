/*
 * Builds the JSON bodies for the push SDK's register, deregister, login, logout, delivered,
 * opened, event, reply and profile requests. Every builder starts from base, which holds the
 * device id and package name, then chains put calls; each put returns the same JSONObject, so a
 * builder returns that one object with its fields added.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the bodies of the push SDK's requests to its host: the values each request carries,
 * with the device's id and the app's package.
 */
public final class AdIdReader {

    /**
     * Reads the Settings.Secure ANDROID_ID value; a null from the settings provider becomes an
     * empty string, so the "adid" key is present in every body.
     */
    public static String getAdId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Each call makes a new object, so bodies built by different builders never share state.
     */
    private static JSONObject base(Context context) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("adid", getAdId(context));
        params.put("package", context.getPackageName());
        return params;
    }

    /**
     * As with org.json's put generally, a null argument removes its key rather than storing a
     * null, so missing values leave those fields out of the body.
     */
    public static JSONObject buildRegisterParams(Context context, String appid, String pushid, String identity, String token, String eventid, String tx, String sessionid) throws JSONException {
        return base(context).put("appid", appid).put("pushid", pushid).put("identity", identity).put("token", token)
                .put("eventid", eventid).put("tx", tx).put("sessionid", sessionid);
    }

    public static JSONObject buildDeregisterParams(Context context, String appid, String pushid, String eventid, String tx, String sessionid) throws JSONException {
        return base(context).put("appid", appid).put("pushid", pushid).put("eventid", eventid).put("tx", tx).put("sessionid", sessionid);
    }

    public static JSONObject buildLoginParams(Context context, String appid, String pushid, String identity, String tx, String sessionid, String eventid) throws JSONException {
        return base(context).put("appid", appid).put("pushid", pushid).put("identity", identity)
                .put("tx", tx).put("sessionid", sessionid).put("eventid", eventid);
    }

    public static JSONObject buildLogoutParams(Context context, String appid, String pushid, String identity, String tx, String sessionid, String eventid) throws JSONException {
        // The logout body has exactly the fields of the login body, built by the same call.
        return buildLoginParams(context, appid, pushid, identity, tx, sessionid, eventid);
    }

    public static JSONObject buildDeliveredParams(Context context, String trid, int isAmplified) throws JSONException {
        // isAmplified is stored as a JSON number, not a boolean.
        return base(context).put("trid", trid).put("isAmplified", isAmplified);
    }

    public static JSONObject buildOpenedParams(Context context, String trid, String deeplink) throws JSONException {
        return base(context).put("trid", trid).put("deeplink", deeplink);
    }

    public static JSONObject buildEventParams(Context context, String eventid, String tx, String sessionid, String identity, JSONObject payload) throws JSONException {
        return base(context).put("eventid", eventid).put("tx", tx).put("sessionid", sessionid).put("identity", identity).put("payload", payload);
    }

    public static JSONObject buildReplyParams(Context context, String trid, String actionReply) throws JSONException {
        return base(context).put("trid", trid).put("actionReply", actionReply);
    }

    public static JSONObject buildProfilePushParams(Context context, String appid, String pushid, String identity, JSONObject profile) throws JSONException {
        return base(context).put("appid", appid).put("pushid", pushid).put("identity", identity).put("profile", profile);
    }

    /**
     * Pulls eventid, tx, sessionid and identity from the intent's string extras; an absent extra
     * reads as null and so is left out of the body.
     */
    public static JSONObject buildNgnEventParams(Context context, Intent intent, JSONObject payload) throws JSONException {
        return buildEventParams(context, intent.getStringExtra("eventid"), intent.getStringExtra("tx"),
                intent.getStringExtra("sessionid"), intent.getStringExtra("identity"), payload);
    }
}
