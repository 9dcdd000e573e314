package com.gallevia.elmercurio.com;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does and prints what it loaded; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartLoadsEditionFromDefaultPreferences() {
        MainActivity activity = App.start();

        String url = App.webview(activity).getUrl();
        System.out.println("Edition URL: " + url);
        ListAdapter menu = ((SideNavigationView) activity.findViewById(R.id.side_navigation_view)).getAdapter();
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < menu.getCount(); i++) {
            entries.append(i == 0 ? "" : " | ").append(menu.getItem(i));
        }
        System.out.println("Side menu: " + entries);

        // Robolectric's default network is a connected mobile one of unknown (slow) sub-type
        assertEquals("https://print.paper.example/MerMobileIphone/HomeSlide.aspx?imgQuality=1&getFullRanking=true"
                + "&getPageOnly=false&pagesToCache=2&resetCache=true&preloadEdition=false", url);
        assertEquals(31, menu.getCount());
    }
}
