/*
 * Loads and shows ads for the app: banner ads through Google's AdView and AdRequest, and one
 * shared interstitial through the Facebook Audience Network classes. Static state links the calls.
 * loadInterstitial creates the interstitial that showInterstitial later shows and reloads after
 * each dismissal. A stored preference read by isAdsDisabled lets both interstitial calls skip
 * their work. A repeating Timer, rebuilt by restartAdTimer and stopped by cancelAdTimer, writes an
 * enable flag into preferences at each interval, and callers hear ad outcomes through
 * AdEventListener.
 */
package com.fenroza.app;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fenroza.app.application.FenrozaApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.makefriends.status.video.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class AdsManager {

  /**
   * Replaced by loadInterstitial and read by showInterstitial and isInterstitialLoaded; it stays
   * null until the first load made while ads are enabled.
   */
  private static InterstitialAd interstitialAd;
  private static boolean hasPendingAd = false;
  /**
   * Replaced rather than reused on each restart, because a cancelled Timer cannot schedule new
   * tasks.
   */
  static Timer adTimer = new Timer();

  /**
   * Phone numbers whose device is sent as an ad test device in loadBannerAd, matched by exact
   * string equality against AppPrefs.getPhoneNumber().
   */
  static ArrayList<String> testDeviceNumbers = new ArrayList<String>() {
    {
      add("+910000000001");
      add("+910000000002");
      add("+910000000003");
      add("+910000000004");
      add("+910000000005");
      add("+910000000006");
      add("+910000000007");
      add("+910000000008");
      add("+910000000009");
      add("+910000000010");
      add("+910000000011");
      add("+910000000012");
      add("+910000000013");
      add("+910000000014");
      add("+910000000015");
      add("+910000000016");
      add("+910000000017");
      add("+910000000018");
    }
  };

  /**
   * Hex-encodes the MD5 digest of the UTF-8 bytes as 32 lowercase characters, or returns an empty
   * string if either exception is caught.
   */
  private static String md5Hex(String message) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] digest = md.digest(message.getBytes("UTF-8"));
      StringBuffer hexString = new StringBuffer();
      for (byte aDigest : digest) {
        // & binds before |, so each byte becomes a value from 0x100 to 0x1FF with three hex
        // digits, and dropping the first digit keeps a zero-padded pair: byte 0x0A gives 0x10A,
        // then "10a", then "0a".
        hexString.append(Integer.toHexString(0xFF & aDigest | 0x100).substring(1, 3));
      }
      return hexString.toString();

    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return "";
  }

  public static void loadBannerAd(AdView addView, AdEventListener listener, Context context) {
    // A load already in progress is left alone rather than restarted.
    if(addView.isLoading()) {
      return;
    }
    AdRequest.Builder builder = new AdRequest.Builder();
    // Listed phone numbers get their device registered as a test device, everyone else an empty id
    String hashedDeviceId = "";
    if (testDeviceNumbers.contains(AppPrefs.getPhoneNumber())) {
      // Upper-cased, so the id sent is the 32-character digest in uppercase hex.
      hashedDeviceId = md5Hex(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
    }
    builder.addTestDevice(hashedDeviceId);
    AdRequest request = builder.build();
    addView.loadAd(request);
    // Both callbacks accept a null listener and then do nothing beyond the superclass call.
    addView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        if (listener != null) {
          listener.onBannerLoaded();
        }
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        if (listener != null) {
          listener.onAdFailed();
        }
      }
    });
  }


  public static boolean isAdsDisabled() {
    // Ads count as enabled when the key was never stored, because the default is true.
    return !AppPrefs.getPreferences().getBoolean("KEY_ADS_ENABLED", true);
  }

  public static void loadInterstitial(Context context) {
    if (isAdsDisabled()) {
      return;
    }
    // Each call builds a new ad object and drops any earlier one, loaded or not.
    interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.facebook_ad_unit_id_interstitial_on_action));
    interstitialAd.loadAd();
  }

  public static void restartAdTimer() {
    if (adTimer != null) {
      // The old timer is cancelled and its queue purged before the interval is read, so no earlier
      // task keeps firing, even when the new interval is zero.
      adTimer.cancel();
      adTimer.purge();
      // The stored interval is in seconds with a default of 60. A stored 30 gives 30000 ms, used
      // both as the first delay and as the repeat period.
      final int timer = AppPrefs.getPreferences().getInt("ads_on_action_time_interval", 60) * 1000;
      // Zero turns the repeat off, and adTimer is then left holding the cancelled timer.
      if(timer == 0) {
        return;
      }
      adTimer = new Timer();
      long delay = timer;
      long period = timer;
      adTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          // Runs on the Timer's own background thread, not the main thread.
          AppPrefs.editor.putBoolean("ads_on_action_enable_flag", true).commit();
        }
      }, delay, period);
    }
  }

  /**
   * Set by the interstitial listener on error and cleared again when a load succeeds.
   */
  private static boolean interstitialFailed = false;

  /**
   * Shows the interstitial only when it is loaded and not invalidated. In every other case, and
   * when ads are disabled, onInterstitialFinished is called at once so the caller can go on. Those
   * direct calls do not check listener for null, so it must be non-null there.
   */
  public static void showInterstitial(AdEventListener listener) {
    if (isAdsDisabled()) {
      listener.onInterstitialFinished();
      return;
    }
    if (interstitialAd != null && (interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated())) {
      interstitialAd.show();
      // The listener is set after show() and replaced on every call, so callbacks go to the latest
      // caller.
      interstitialAd.setAdListener(new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
          if (listener != null) {
            listener.onInterstitialShown();
          }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
          if (listener != null) {
            listener.onInterstitialFinished();
          }
          // Reloads the same ad object so that a later showInterstitial can find it ready.
          interstitialAd.loadAd();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
          if (listener != null) {
            listener.onAdFailed();
          }
          interstitialFailed = true;
        }

        @Override
        public void onAdLoaded(Ad ad) {
          interstitialFailed = false;
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
      });
    } else {
      listener.onInterstitialFinished();
    }
  }

  /**
   * Unlike showInterstitial, this ignores isAdInvalidated, so true here does not ensure the ad
   * will be shown.
   */
  public static boolean isInterstitialLoaded() {
    if (interstitialAd != null) {
      return interstitialAd.isAdLoaded();
    }
    return false;
  }

  public static void trackAdLocation(String location) {
    // TextUtils.isEmpty is also true for null, so null and empty locations log nothing.
    if(!TextUtils.isEmpty(location)) {
      Map<java.lang.String, java.lang.Object> map = new HashMap<>();
      map.put("Location", location);
      FenrozaApp.logEvent("Ad Shown", map);
    }
  }

  public static void cancelAdTimer() {
    // No task runs after this until restartAdTimer creates a new timer.
    adTimer.cancel();
    adTimer.purge();
  }

  /**
   * onInterstitialFinished is also sent when no interstitial is shown, so it marks the point where
   * the caller resumes.
   */
  public interface AdEventListener {
    void onBannerLoaded();
    void onInterstitialShown();
    void onInterstitialFinished();
    void onAdFailed();
  }
}
