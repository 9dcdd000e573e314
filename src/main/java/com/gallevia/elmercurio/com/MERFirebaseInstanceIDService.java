package com.gallevia.elmercurio.com;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Called when the Firebase instance ID token is first created or later replaced.
 */
public class MERFirebaseInstanceIDService extends FirebaseInstanceIdService {

  private static final String TAG = "info";

  /**
   * Called if InstanceID token is updated. This may occur if the security of
   * the previous token had been compromised. Note that this is called when the
   * InstanceID token is initially generated so this is where you would retrieve
   * the token.
   */
  @Override
  public void onTokenRefresh() {
    // Get updated InstanceID token.

    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    // The full token is written to the debug log on every refresh.
    Log.d(TAG, "Refreshed token: " + refreshedToken);

    // The helper has an empty body, so the token goes nowhere else.
    sendRegistrationToServer(refreshedToken);
  }

  private void sendRegistrationToServer(String token) {
    // Add custom implementation, as needed.
  }
}
