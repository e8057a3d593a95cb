/*
 * For each suggestion in the intent's preferenceList, downloads its tab image, writes it to the
 * app-private tabImageDir as <id>.jpg, and preloads its other image through Glide. It then checks
 * whether every topic in SessionState.secondaryCache has a tab image found by
 * TextFormatter.findTabImage and, if so, sets KEY_ARE_TAB_IMAGES_SYNCED. Each suggestion is
 * handled inside its own try blocks, so one failed download does not stop the rest.
 */
package com.fenroza.app.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.BaseIntentService;
import com.bumptech.glide.Glide;
import com.fenroza.app.SessionState;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.datamodel.SuggestionToMeet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class StoreTabImagesService extends BaseIntentService
{
  @Override public final void handleIntent(Intent intent)
  {
    if (intent == null)
      return;

    ArrayList<SuggestionToMeet> preferences = new ArrayList<>();

    preferences = intent.getParcelableArrayListExtra("preferenceList");

    for (SuggestionToMeet preference : preferences)
    {
      Bitmap bitmap;
      FileOutputStream fos = null;

      try
      {
        URL url = new URL(preference.tabImageUrl);
        try (InputStream in = url.openStream())
        {
          bitmap = BitmapFactory.decodeStream(in);
        }

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir creates the directory if needed, private to the app; files are named by
        // suggestion id, so a later run overwrites the same file.
        File dir = cw.getDir("tabImageDir", Context.MODE_PRIVATE);
        File file = new File(dir, preference.id + ".jpg");

        try
        {
          fos = new FileOutputStream(file);
          // PNG is lossless, so the quality value 100 has no effect on the output.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e)
        {
          e.printStackTrace();
        } finally
        {
          try
          {
            fos.close();
          } catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      } catch (Exception e)
      {
        e.printStackTrace();
      }
      try
      {
        // Preload only fills Glide's cache; nothing is displayed.
        Glide.with(this).asBitmap().load(preference.imageUrl).preload();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    JsonArray followingTopics = SessionState.secondaryCache;
    // Starts true, so a null or empty cache also marks the tab images as synced.
    boolean allImagesCached = true;
    if (followingTopics != null)
    {
      String filePath;
      for (int i = 0; i < followingTopics.size(); i++)
      {
        SuggestionToMeet topic = new SuggestionToMeet((JsonObject) followingTopics.get(i));
        filePath = TextFormatter.findTabImage(topic.id);
        if (filePath == null)
          allImagesCached = false;
      }
    }
    // The flag is only ever set to true here, never cleared.
    if (allImagesCached)
    {
      AppPrefs.editor.putBoolean("KEY_ARE_TAB_IMAGES_SYNCED", true).commit();
    }
  }
}
