/*
 * Builds the app's custom views inside a bare Activity and checks their behaviour. The WebView
 * subclass passes scripts through and follows window visibility. The image button keeps its XML
 * source. The side menu loads its items, places itself and reports clicks.
 */
package com.gallevia.elmercurio.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void webViewRunsScriptsAndPausesWhenHidden() {
        WebViewExt webview = new WebViewExt(Robolectric.buildActivity(Activity.class).setup().get());
        // The script is evaluated exactly as given, "javascript:" prefix included.
        webview.execJS("javascript:GetHome();");
        assertEquals("javascript:GetHome();", shadowOf(webview).getLastEvaluatedJavascript());
        // Hiding the window pauses the WebView and does not resume it. Resume comes only when the
        // window becomes visible again.
        webview.onWindowVisibilityChanged(View.GONE);
        assertTrue(shadowOf(webview).wasOnPauseCalled());
        assertFalse(shadowOf(webview).wasOnResumeCalled());
        webview.onWindowVisibilityChanged(View.VISIBLE);
        assertTrue(shadowOf(webview).wasOnResumeCalled());
    }

    @Test
    public void actionButtonFromXmlKeepsItsAttributes() {
        // The src attribute is the only one given, so a non-null drawable shows it was applied.
        ActionButton button = new ActionButton(Robolectric.buildActivity(Activity.class).setup().get(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/ic_share").build());
        assertNotNull(button.getDrawable());
    }

    @Test
    public void sideMenuListsItsItemsAndCallsBackOnClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The side menu is taken from the main layout so it has its real parent and layout params.
        activity.setContentView(R.layout.activity_main);
        SideNavigationView menu = (SideNavigationView) activity.findViewById(R.id.side_navigation_view);
        final List<Integer> clicked = new ArrayList<>();
        menu.setMenuItems(R.menu.side_navigation_menu);
        menu.setMenuClickCallback(new ISideNavigationCallback() {
            @Override
            public void onSideNavigationItemClick(int itemId) {
                clicked.add(itemId);
            }
        });
        // The menu resource gives 31 entries, so index 30 is the last one, "Salir".
        assertEquals("Descargar edición", menu.getAdapter().getItem(0));
        assertEquals("Salir", menu.getAdapter().getItem(30));

        menu.setMode(SideNavigationView.Mode.RIGHT);
        // Right mode sets the view's gravity to the right in its FrameLayout params.
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) menu.getLayoutParams()).gravity);
        assertFalse(menu.isShown());
        menu.toggleMenu();
        assertTrue(menu.isShown());
        // Clicking position 30 reports the item id R.id.salir, not the position, and also closes
        // the menu.
        menu.performItemClick(null, 30, 0);
        assertEquals(List.of(R.id.salir), clicked);
        assertFalse(menu.isShown());
        // Two toggles cancel each other out, so the menu ends up hidden again.
        menu.toggleMenu();
        menu.toggleMenu();
        assertFalse(menu.isShown());
    }
}
