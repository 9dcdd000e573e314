/*
 * Runs the app's push and remote-config code under Robolectric and checks what it leaves behind:
 * the badge count in broadcasts and default preferences, the logged device token, and the update
 * dialog. Services are built straight from intents rather than through a real delivery path.
 * Server config values live in a static map shared by every test, so each test's value is removed
 * after it runs.
 */
package com.gallevia.elmercurio.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void clearServer() {
        // The stub's server map is static, so without this a version set by one test would leak
        // into the next; passing null removes the key.
        FirebaseRemoteConfig.setServerValue("android_version", null);
    }

    /** Delivers a push intent as the push service does, and returns the badge count last set. */
    private static int deliver(String action) {
        Robolectric.buildService(MERFirebaseMessagingService.class, new Intent(action)).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Reads the last broadcast the app has sent, so at least one must exist or get(-1) throws;
        // -1 means that broadcast carried no badge count.
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    private static int stored() {
        // -1 means no count has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("lastBadgeCount", -1);
    }

    @Test
    public void pushMessagesCountTheBadgeInTheBackground() throws Exception {
        // Puts ShortcutBadger's static field back to null, so state cached by an earlier test in
        // the same process does not carry over.
        java.lang.reflect.Field badger = ShortcutBadger.class.getDeclaredField("mShortcutBadger");
        badger.setAccessible(true);
        badger.set(null, null);
        // A stale count of 4 is stored first, so the 0 checked below shows that starting the app
        // resets it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("lastBadgeCount", 4).commit();
        App.start();
        assertEquals(0, stored());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("mer"));

        // While paused, each received message adds one: 0 becomes 1, then 2, and the second
        // broadcast and the stored value both read 2.
        App.controller.pause();
        deliver("com.google.android.c2dm.intent.RECEIVE");
        assertEquals(2, deliver("com.google.android.c2dm.intent.RECEIVE"));
        assertEquals(2, stored());

        App.controller.resume();
        // After resume, a received message leaves the stored count at 2. A dismiss then takes one
        // off, giving 1.
        deliver("com.google.android.c2dm.intent.RECEIVE");
        assertEquals(2, stored());
        assertEquals(1, deliver("com.google.firebase.messaging.NOTIFICATION_DISMISS"));
        assertEquals(1, stored());
    }

    @Test
    public void tokenRefreshLogsTheDeviceToken() {
        // The token stays the same for the whole run, so the later log line and the token read
        // after the refresh can both be compared with it.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        Service service = Robolectric.buildService(MERFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1).get();
        assertEquals("Refreshed token: " + token, ShadowLog.getLogsForTag("info").get(0).msg);
        assertEquals(token, FirebaseInstanceId.getInstance().getToken());
        // The service stops itself once the refresh has been handled.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void newerVersionOnTheServerOffersTheMarket() {
        // A server value of "2" is set before start, so this start reads it and shows the
        // new-version dialog.
        FirebaseRemoteConfig.setServerValue("android_version", "2");
        MainActivity activity = App.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.op_txt_new_version_title), shadowOf(dialog).getTitle());
        // The positive button opens the store listing for the app's package and finishes the
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("market://details?id=com.gallevia.elmercurio.com",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        App.start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On a fresh start, the negative button only closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameOrNoVersionOnTheServerAsksNothing() {
        // The first start has no server value, so the version comes from the defaults. The second
        // start uses "1". Neither start shows a dialog.
        App.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        FirebaseRemoteConfig.setServerValue("android_version", "1");
        App.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
