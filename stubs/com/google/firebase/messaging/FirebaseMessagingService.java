/*
 * Stand-in for Firebase's FirebaseMessagingService (push service), not served at the version the app calls:
 * each intent it is started with (a received or dismissed message) is handed to zzE, as the real service does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Handles the intent on the main thread; false leaves nothing more to do here.
     */
    public boolean zzE(Intent intent) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            zzE(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
