/*
 * Keeps an app badge count in default shared preferences under "lastBadgeCount" as push intents
 * arrive. Each received message raises the count while MainActivity is not in front, and each
 * dismissed notification lowers it. Every intent is logged and then passed on to the base service,
 * so normal message handling still runs.
 */
package com.gallevia.elmercurio.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MERFirebaseMessagingService extends FirebaseMessagingService {

  private static final String TAG = "info";
  private SharedPreferences mPreferences;

  @Override
  public boolean zzE(Intent intent) {

    mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // Starts from the stored count, which is 0 on first run.
    int badgeCount = mPreferences.getInt("lastBadgeCount", 0);
    Log.d(TAG, intentToString(intent));
      
    if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {

      Log.d(TAG, "Notification received");
      badgeCount++;

      // In the foreground the increment is neither stored nor shown, so the count stays unchanged.
      // In the background a stored 2 becomes 3, and the badge shows 3.
      if (!MainActivity.isInForeground()) {

        // commit writes synchronously, so the new count is saved before the badge is updated.
        mPreferences.edit().putInt("lastBadgeCount", badgeCount).commit();
        MainActivity.setBadge(getApplicationContext(), badgeCount);
      }
      
    } else if (intent.getAction().equals("com.google.firebase.messaging.NOTIFICATION_DISMISS")) {

      Log.d(TAG, "Notification dismissed");
      mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      badgeCount--;
      // Dismissals lower the count whether or not MainActivity is in front.
      mPreferences.edit().putInt("lastBadgeCount", badgeCount).commit();
      MainActivity.setBadge(getApplicationContext(), badgeCount);
    }
    
    return super.zzE(intent);
  }

  /**
   * converts an intent into a string in human readable form, for logging and debugging
   */
  public static String intentToString(Intent intent) {

    String intentString = "";

    // A null intent yields an empty string. Otherwise the result reads like "action: A data: null
    // extras: k=v ", with a space after each extra.
    if (intent == null) {

      intentString = "";

    } else {       
      
      StringBuilder sb = new StringBuilder();
      sb.append("action: ").append(intent.getAction()).append(" data: ").append(intent.getDataString()).append(" extras: ");

      Bundle extras = intent.getExtras();
      if (extras != null) {
        for (String key : extras.keySet()) {
          sb.append(key).append("=").append(extras.get(key)).append(" ");
        }
      }
      
      intentString = sb.toString();
    }

    return intentString;
  }
}
