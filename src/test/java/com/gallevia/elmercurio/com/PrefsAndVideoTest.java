/*
 * Robolectric tests for the preferences round trip and the video player. The first test follows
 * the screens in turn. Menu position 29 finishes the main screen and starts the preferences. Back
 * there starts ReloadWebview, which finishes and returns to the main screen with CLEAR_TOP. The
 * changed values then show in the URL, the side menu's gravity and the push topic. The video test
 * calls the player's prepared, completion and error listeners by hand.
 */
package com.gallevia.elmercurio.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PrefsAndVideoTest {

    /**
     * Removes and returns the next started intent, so successive calls walk through the starts in
     * order.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void preferencesAreAppliedWhenTheMainScreenComesBack() {
        App.network(ConnectivityManager.TYPE_WIFI, 0);
        MainActivity main = App.start();
        ((SideNavigationView) main.findViewById(R.id.side_navigation_view)).performItemClick(null, 29, 0);
        assertTrue(main.isFinishing());

        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, next(main)).setup().get();
        ListPreference quality = (ListPreference) prefs.findPreference("pref_imgquality");
        // The defaults before any change are quality auto and preload 2.
        assertEquals("auto", quality.getValue());
        assertArrayEquals(new String[]{"auto", "1", "2", "3"}, quality.getEntryValues());
        // Values set through the preference objects are saved as they are set, so the next main
        // screen reads them.
        quality.setValue("1");
        ((ListPreference) prefs.findPreference("pref_menumode")).setValue("right");
        ((CheckBoxPreference) prefs.findPreference("pref_push")).setChecked(false);
        assertEquals("2", ((ListPreference) prefs.findPreference("pref_preload")).getValue());
        prefs.onBackPressed();
        assertTrue(prefs.isFinishing());

        Activity reload = Robolectric.buildActivity(ReloadWebview.class, next(prefs)).setup().get();
        Intent back = next(reload);
        assertTrue(reload.isFinishing());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        main = App.start(back);
        // Quality 1 overrides the automatic choice, which on WiFi would give 3.
        assertTrue(App.webview(main).getUrl().contains("?imgQuality=1&"));
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) main.findViewById(R.id.side_navigation_view)
                .getLayoutParams()).gravity);
        // With push unchecked, the topic is absent from the subscriptions.
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("mer"));
        ((MainActivity.WebAppInterface) shadowOf(App.webview(main)).getJavascriptInterface("Android")).hideLoader();
        App.idle();
        // After the page reports loaded, the right-side menu mode provides a menu button that
        // opens the side menu.
        main.findViewById(R.id.menu).performClick();
        assertTrue(main.findViewById(R.id.side_navigation_view).isShown());
    }

    @Test
    public void preferencesNeedAConnection() {
        // Offline, the preferences item only shows a toast, and the main screen stays open.
        App.network(App.OFFLINE, 0);
        MainActivity main = App.start();
        ((SideNavigationView) main.findViewById(R.id.side_navigation_view)).performItemClick(null, 29, 0);
        assertFalse(main.isFinishing());
        assertNull(next(main));
        assertEquals(main.getString(R.string.op_txt_inet_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoPlayerPlaysOncePreparedAndFinishesAtTheEnd() {
        // The player takes its path from the static MainActivity.videoURL, so this is set before
        // the activity is built.
        MainActivity.videoURL = "file:///data/app_webview/Application%20Cache/Cache/f_2";
        VideoHandler player = Robolectric.buildActivity(VideoHandler.class).setup().get();
        // A progress dialog shows until the video is prepared.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview));
        assertEquals(MainActivity.videoURL, video.getVideoPath());

        // Calling the listeners directly plays the media player's part: prepared hides the dialog
        // and starts playback, and completion finishes the player.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(dialog.isShowing());
        assertTrue(((VideoView) player.findViewById(R.id.videoview)).isPlaying());

        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(player.isFinishing());

        // A second player whose video fails shows an error toast and dismisses its own dialog.
        VideoHandler failed = Robolectric.buildActivity(VideoHandler.class).setup().get();
        dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        shadowOf((VideoView) failed.findViewById(R.id.videoview)).getOnErrorListener()
                .onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(player.getString(R.string.video_txt_error), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
