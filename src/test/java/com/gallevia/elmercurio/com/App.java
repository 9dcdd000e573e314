/*
 * Lets tests control the network the app sees and start MainActivity the way the system would.
 * Tests call network before start, so the screen sees the intended network when it starts. start
 * keeps the controller in a static field so a test can later pause, stop and destroy that screen.
 * idle drains the main looper so that posted work has run before assertions.
 */
package com.gallevia.elmercurio.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helper: the network the app sees, and the main screen started as the system starts it.
 */
final class App {

    static final int OFFLINE = -1;

    /** Makes the active network one of this type (ConnectivityManager.TYPE_*), or none for OFFLINE. */
    static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what Connectivity treats as offline. Any other type is reported
        // as connected with the given subtype, which only affects the fast check on mobile.
        shadowOf(cm).setActiveNetworkInfo(type == OFFLINE ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    static ActivityController<MainActivity> controller;

    static MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // setup takes the activity through resume; idling afterwards lets work posted during
        // startup run before the test looks.
        idle();
        return controller.get();
    }

    static MainActivity start() {
        // Uses the same action and category as a launcher start.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static WebViewExt webview(MainActivity activity) {
        return (WebViewExt) activity.findViewById(R.id.webView);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
