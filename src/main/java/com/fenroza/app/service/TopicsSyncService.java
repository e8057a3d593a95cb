/*
 * Writes the topics_all list from the intent into TopicDatabaseHelper, updating stored topics for
 * action_update_following or saving them for action_add; any other action, or a null intent, does
 * nothing.
 */
package com.fenroza.app.service;

import android.content.Intent;

import com.fenroza.app.BaseIntentService;
import com.fenroza.app.TopicDatabaseHelper;

import java.util.ArrayList;

public class TopicsSyncService extends BaseIntentService
{
  @Override public final void handleIntent(Intent intent)
  {

    if (intent == null)
      return;

    ArrayList followingTopics = new ArrayList<>();

    followingTopics = intent.getParcelableArrayListExtra("topics_all");
    TopicDatabaseHelper databaseHelper = TopicDatabaseHelper.getInstance(getApplicationContext());

    if ("action_update_following".equals(intent.getAction()))
    {
      databaseHelper.updateTopics(followingTopics);
    } else if ("action_add".equals(intent.getAction()))
    {
      databaseHelper.saveTopics(followingTopics);
    }
  }
}
