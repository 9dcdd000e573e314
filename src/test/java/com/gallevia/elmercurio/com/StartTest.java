package com.gallevia.elmercurio.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does and prints what it loaded; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartLoadsEditionFromDefaultPreferences() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String url = ((WebViewExt) activity.findViewById(R.id.webView)).getUrl();
        System.out.println("Edition URL: " + url);
        ListAdapter menu = ((SideNavigationView) activity.findViewById(R.id.side_navigation_view)).getAdapter();
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < menu.getCount(); i++) {
            entries.append(i == 0 ? "" : " | ").append(menu.getItem(i));
        }
        System.out.println("Side menu: " + entries);

        // Robolectric's default network is a connected mobile one of unknown (slow) sub-type
        assertEquals("http://print.paper.example/MerMobileIphone/HomeSlide.aspx?imgQuality=1&getFullRanking=true"
                + "&getPageOnly=false&pagesToCache=2&resetCache=true&preloadEdition=false", url);
        assertEquals(31, menu.getCount());
    }
}
