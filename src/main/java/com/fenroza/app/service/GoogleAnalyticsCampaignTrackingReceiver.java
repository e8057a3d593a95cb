/*
 * Reads the install referrer string, stores the post and user referrer IDs parsed from it in
 * preferences, then forwards the same intent to CampaignReceiverBase. Any exception from parsing
 * or forwarding is logged to Crashlytics instead of being thrown, and a missing referrer skips
 * everything.
 */
package com.fenroza.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.CampaignReceiverBase;

public class GoogleAnalyticsCampaignTrackingReceiver extends BroadcastReceiver
{

  @Override public void onReceive(Context context, Intent intent)
  {
    String referralString = intent.getStringExtra("referrer");
    if(referralString==null)
      return;

    try
    {
      // Expects postreferrer_<post>__userreferrer_<user>: the part before __ gives the post ID and
      // the part after gives the user ID, each taken as the token after the first underscore, so
      // postreferrer_42__userreferrer_7 stores 42 and 7.
      if (referralString.contains("postreferrer") && referralString.contains("userreferrer"))
      {
        String referralArrayForPost = referralString.split("__")[0];
        String referralArrayForUser = referralString.split("__")[1];
        String getArrayForPost[] = referralArrayForPost.split("_");
        String postreferrer = getArrayForPost[1];
        AppPrefs.editor.putString("referred_from_post", postreferrer);

        String getArrayForUser[] = referralArrayForUser.split("_");
        String userreferrer = getArrayForUser[1];
        AppPrefs.editor.putString("referred_from_user", userreferrer);

        AppPrefs.editor.commit();
      } else if (referralString.contains("userreferrer"))
      {
        // Here the whole string is split on underscores, so userreferrer_7 stores 7; a string with
        // no underscore throws and is logged.
        String getArrayForUser[] = referralString.split("_");
        String userreferrer = getArrayForUser[1];
        AppPrefs.editor.putString("referred_from_user", userreferrer);
        AppPrefs.editor.commit();
      }

      // Reached only when the parsing above did not throw.
      CampaignReceiverBase campaignReceiverBase = new CampaignReceiverBase();
      campaignReceiverBase.onReceive(context, intent);

    } catch (Exception e)
    {
      CrashlyticsCore.getInstance().logException(e);
    }

  }
}
