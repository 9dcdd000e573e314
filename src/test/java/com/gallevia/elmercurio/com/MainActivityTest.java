/*
 * Robolectric tests that drive the main screen from outside. Each test sets the network through
 * App and starts the activity. It then works the web view, its client, the JavaScript bridge
 * registered as "Android", and the side menu. Finally it checks the URL loaded, the JavaScript
 * evaluated, toasts and started intents. The loaded helper imitates the page finishing, so that
 * the action bar items appear before a test uses them.
 */
package com.gallevia.elmercurio.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int WIFI = ConnectivityManager.TYPE_WIFI, MOBILE = ConnectivityManager.TYPE_MOBILE;
    /**
     * The edition page's base URL; most URL assertions compare against it.
     */
    private static final String EDITION = "https://print.paper.example/MerMobileIphone/HomeSlide.aspx";

    private MainActivity activity;

    /**
     * Subtype 0 is NETWORK_TYPE_UNKNOWN, so a MOBILE start here counts as slow in
     * Connectivity.isConnectedFast.
     */
    private MainActivity start(int network) {
        App.network(network, 0);
        return activity = App.start();
    }

    private WebViewExt webview() {
        return App.webview(activity);
    }

    private MainActivity.WebAppInterface bridge() {
        // Returns the object the activity registered as the page's JavaScript interface under the
        // name Android.
        return (MainActivity.WebAppInterface) shadowOf(webview()).getJavascriptInterface("Android");
    }

    private WebViewClient client() {
        return shadowOf(webview()).getWebViewClient();
    }

    /** Clicks the side menu's entry at this position (the order of res/menu/side_navigation_menu.xml). */
    private void sideMenu(int position) {
        SideNavigationView menu = (SideNavigationView) activity.findViewById(R.id.side_navigation_view);
        // A null view is enough, since the menu's click listener uses only the position.
        menu.performItemClick(null, position, 0);
        App.idle();
    }

    private Intent started() {
        // Each call consumes the next started intent, so a later call returns the one after it, or
        // null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private void loaded() {
        // Sends both signals a finished page gives: the bridge call the page would make and the
        // client's page-finished callback. It then drains the looper so the action bar is rebuilt.
        bridge().hideLoader();
        client().onPageFinished(webview(), webview().getUrl());
        App.idle();
    }

    @Test
    public void imageQualityFollowsTheConnection() {
        // Image quality in the URL follows the link: WiFi gives 3, LTE mobile gives 2, and offline
        // gives 1. The last two are read through getURL because the page is not reloaded.
        start(WIFI);
        assertTrue(webview().getUrl().startsWith(EDITION + "?imgQuality=3&"));
        App.network(MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(bridge().getURL().startsWith(EDITION + "?imgQuality=2&"));
        App.network(App.OFFLINE, 0);
        assertTrue(bridge().getURL().startsWith(EDITION + "?imgQuality=1&"));
    }

    @Test
    public void cachedStartKeepsTheDownloadedEdition() throws Exception {
        // Puts a one-minute-old file in the web view's application cache directory and marks
        // cacheLoaded, so the next start finds a downloaded edition.
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath()
                .replace("/files", "") + "/app_webview/Application Cache/Cache/page");
        page.getParentFile().mkdirs();
        new FileOutputStream(page).close();
        page.setLastModified(System.currentTimeMillis() - 60000);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("cacheLoaded", true).putLong("lastRunVersionCode", 1).commit();

        // Offline with a cache, the screen is expected to open the preloaded edition from the
        // cache only and say so in a toast.
        start(App.OFFLINE);
        assertEquals(EDITION + "?pOffline=true&getFullRanking=true&preloadEdition=true", webview().getUrl());
        assertEquals(WebSettings.LOAD_CACHE_ONLY, webview().getSettings().getCacheMode());
        assertEquals(string(R.string.op_txt_offline), toast());
        assertTrue(page.exists());
        assertTrue(bridge().isCached());

        // Tears down the first screen before starting a second one on WiFi, which should return to
        // the default cache mode.
        App.controller.pause().stop().destroy();
        start(WIFI);
        assertEquals(WebSettings.LOAD_DEFAULT, webview().getSettings().getCacheMode());
        assertEquals(string(R.string.op_txt_cache), toast());
    }

    @Test
    public void paperLinksFromOutsideOpenInTheApp() {
        App.network(WIFI, 0);
        // A view intent for the paper's own host opens that exact URL.
        activity = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://print.paper.example/Pages/Article.aspx?id=7")));
        assertEquals("https://print.paper.example/Pages/Article.aspx?id=7", webview().getUrl());

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.paper.example/news")));
        assertEquals("http://www.paper.example/news", webview().getUrl());
        // A link on another host that merely mentions the paper's domain in its path is ignored,
        // and the page stays where it was.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://elsewhere.example/paper.example")));
        assertEquals("http://www.paper.example/news", webview().getUrl());

        App.controller.pause().stop().destroy();
        // At start, a foreign link falls back to the edition page.
        activity = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://elsewhere.example/")));
        assertTrue(webview().getUrl().startsWith(EDITION));
    }

    @Test
    public void searchLoadsTheSearchPageForTheLastSixMonths() {
        start(WIFI);
        loaded();
        // The search arrives as a new intent after the page has loaded.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cobre"));
        String url = webview().getUrl();
        assertTrue(url, url.matches("https://print\\.paper\\.example/MerMobileIphone/Pages/NewSearchSites\\.aspx\\?qs=50&SF=1"
                + "&SD=\\d\\d-\\d\\d-\\d{4}&ED=\\d\\d-\\d\\d-\\d{4}&ST=cobre"));
        // The dates are dd-MM-yyyy, so the month is at characters 3 to 4 after "&SD=" or "&ED=".
        // Adding 12 before the modulo handles a span across a year: start 09 and end 03 give 3 - 9
        // = -6, and (-6 + 12) % 12 = 6.
        int months = Integer.parseInt(url.substring(url.indexOf("&ED=") + 7, url.indexOf("&ED=") + 9))
                - Integer.parseInt(url.substring(url.indexOf("&SD=") + 7, url.indexOf("&SD=") + 9));
        assertEquals(6, (months + 12) % 12);
    }

    /** Fails when one of these action-bar items is not whole on the screen. */
    private void onScreen(int... ids) {
        // The window width; each item must lie between 0 and this value.
        int screen = activity.getWindow().getDecorView().getWidth();
        int[] at = new int[2];
        for (int id : ids) {
            View item = activity.findViewById(id);
            item.getLocationOnScreen(at);
            // The failure message names the item, its position and its width, so it shows how far
            // the item overflows.
            assertTrue(activity.getResources().getResourceEntryName(id) + " at " + at[0] + " is " + item.getWidth()
                    + " px wide, on a screen of " + screen, item.getWidth() > 0 && at[0] >= 0 && at[0] + item.getWidth() <= screen);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void actionBarButtonsHiddenWhileLoadingAndOffline() {
        start(WIFI);
        // While loading, the progress bar and an image are shown, and the action bar items are not
        // yet present.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        assertNull(activity.findViewById(R.id.home_webview));

        loaded();
        assertEquals(View.VISIBLE, webview().getVisibility());
        for (int id : new int[]{R.id.home_webview, R.id.reload_webview, R.id.share, R.id.search}) {
            assertNotNull(activity.findViewById(id));
        }
        // With the default menu mode, the action bar has no menu button.
        assertNull(activity.findViewById(R.id.menu));
        // On a screen 360dp wide, all four items must fit.
        onScreen(R.id.home_webview, R.id.reload_webview, R.id.share, R.id.search);
        assertTrue(activity.findViewById(R.id.home_webview).performLongClick());
        assertEquals("Inicio", toast());

        // Home from another page loads the edition; home while already on the edition asks the
        // page itself through GetHome.
        webview().loadUrl("http://print.paper.example/Pages/Article.aspx");
        activity.findViewById(R.id.home_webview).performClick();
        assertTrue(webview().getUrl().startsWith(EDITION));
        activity.findViewById(R.id.home_webview).performClick();
        assertEquals("javascript:GetHome();", shadowOf(webview()).getLastEvaluatedJavascript());

        App.network(App.OFFLINE, 0);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.idle();
        // After an offline broadcast, share and reload are removed while home stays.
        assertNull(activity.findViewById(R.id.share));
        assertNull(activity.findViewById(R.id.reload_webview));
        assertNotNull(activity.findViewById(R.id.home_webview));

        App.controller.pause().stop().destroy();
        // With the menu on the right, a menu button joins the action bar, and all five items must
        // still fit.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_menumode", "right").commit();
        start(WIFI);
        loaded();
        onScreen(R.id.home_webview, R.id.reload_webview, R.id.menu, R.id.share, R.id.search);
    }

    @Test
    public void shareOffersTheSocialAppsWithThePageLink() {
        start(WIFI);
        loaded();
        // Registers one app that handles plain-text sends, so the chooser has something to offer.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.Composer";
        twitter.nonLocalizedLabel = "Twitter";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        activity.findViewById(R.id.share).performClick();
        // Share first asks the page for its link; the page answers through sendToAndroid.
        assertEquals("javascript:getShareLink();", shadowOf(webview()).getLastEvaluatedJavascript());
        bridge().sendToAndroid("http://print.paper.example/Pages/Article.aspx?id=3");
        // Advances the looper by 300 ms so that work posted with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The offered app arrives as an initial intent whose text is the share prefix followed by
        // the page link.
        Intent offered = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.twitter.android", offered.getComponent().getPackageName());
        assertEquals(string(R.string.op_txt_share) + " http://print.paper.example/Pages/Article.aspx?id=3",
                offered.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithNoAppFoundShowsAToast() {
        start(WIFI);
        loaded();
        // With no app to handle the send, share ends in a toast and nothing is started.
        activity.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(started());
        assertEquals(string(R.string.op_txt_share_none), toast());
    }

    @Test
    public void sideMenuSectionsGoThroughThePageOrTheirUrl() {
        start(WIFI);
        // Positions follow the menu resource. Position 1 on the edition page is passed to the
        // page's goMenuPage. Position 2 from another page loads the edition with BodyID=2.
        sideMenu(1);
        assertEquals("javascript:goMenuPage('1','PORTADA_EL_MECURIO','BODY','');",
                shadowOf(webview()).getLastEvaluatedJavascript());
        webview().loadUrl("http://print.paper.example/Pages/Article.aspx");
        sideMenu(2);
        assertEquals(EDITION + "?BodyID=2", webview().getUrl());
    }

    @Test
    public void downloadForOfflineNeedsWifiAndRunsOnce() {
        start(MOBILE);
        // Position 0 is the offline download, which is refused on mobile with a request for WiFi.
        sideMenu(0);
        assertEquals(string(R.string.op_txt_need_wifi), toast());

        App.network(WIFI, 0);
        sideMenu(0);
        assertEquals(EDITION + "?pOffline=true&getFullRanking=true&preloadEdition=true", webview().getUrl());
        // Repeating the download while it runs gets a toast, and so does exit (position 30), which
        // leaves the screen open.
        sideMenu(0);
        assertEquals(string(R.string.op_txt_cache_loading), toast());
        sideMenu(30);
        assertEquals(string(R.string.op_txt_cache_loading), toast());
        assertFalse(activity.isFinishing());

        // Once the page reports the cache enabled, a new request says it is already loaded;
        // offline, the request says internet is off.
        bridge().enableCache();
        sideMenu(0);
        assertEquals(string(R.string.op_txt_already_loaded), toast());
        App.network(App.OFFLINE, 0);
        sideMenu(0);
        assertEquals(string(R.string.op_txt_inet_disabled), toast());
    }

    @Test
    public void problemReportByMail() {
        start(WIFI);
        // A recorded page error should appear in the report text, together with the app version
        // and the network state.
        client().onReceivedError(webview(), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", EDITION);
        sideMenu(25);
        // The started intent is a chooser that wraps the mail intent.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@apps.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Versión App: 1.0") && text.contains(" - CONNECTED")
                && text.contains("Último Error : net::ERR_NAME_NOT_RESOLVED"));

        App.network(App.OFFLINE, 0);
        // Offline, the report is not sent.
        sideMenu(25);
        assertNull(started());
        assertEquals(string(R.string.op_txt_inet_disabled), toast());
    }

    @Test
    public void partnerAppsLaunchOrOpenTheirLink() {
        start(WIFI);
        // Position 26 opens a store link and 28 a web page; 27 starts the launcher activity of an
        // installed package.
        sideMenu(26);
        assertEquals("market://details?id=org.zwanoo.android.speedtest", started().getDataString());
        sideMenu(28);
        assertEquals("http://www.evening.example/", started().getDataString());

        PackageInfo lun = new PackageInfo();
        lun.packageName = "com.lunapps.lun.com";
        shadowOf(activity.getPackageManager()).installPackage(lun);
        ComponentName main = new ComponentName(lun.packageName, "com.lunapps.lun.com.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main,
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        sideMenu(27);
        assertEquals(main, started().getComponent());
    }

    @Test
    public void exitAsksUnlessOffline() {
        start(WIFI);
        // Exit asks first and No keeps the screen. The page can also ask through exitAndroidApp,
        // and Yes then finishes the screen.
        sideMenu(30);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(string(R.string.op_txt_exit), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        bridge().exitAndroidApp();
        App.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(activity.isFinishing());

        // Offline, exit finishes the screen at once.
        start(App.OFFLINE);
        sideMenu(30);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheMenuThenAsksThePageForHomeAndExitsAfterAnError() {
        start(WIFI);
        SideNavigationView menu = (SideNavigationView) activity.findViewById(R.id.side_navigation_view);
        // The menu key opens the side menu; the first back only closes it and sends nothing to the
        // page.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(menu.isShown());
        activity.onBackPressed();
        assertFalse(menu.isShown());
        assertNull(shadowOf(webview()).getLastEvaluatedJavascript());

        // With the menu closed, back asks the page to go home instead of leaving.
        activity.onBackPressed();
        assertEquals("javascript:GetHome(true);", shadowOf(webview()).getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());

        // After a page error, back finishes the screen.
        client().onReceivedError(webview(), WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", EDITION);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksInsidePagesGoToTheirApps() {
        start(WIFI);
        WebView view = webview();
        // A foreign link opens in a custom tab, recognised by its session extra.
        assertTrue(client().shouldOverrideUrlLoading(view, "https://other.example/story"));
        Intent tab = started();
        assertEquals("https://other.example/story", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // Each pair is a link and the MIME type its view intent should carry, with null where no
        // type is set.
        String[][] links = {{"http://digital.paper.example/e", null}, {"http://print.paper.example/a.mp3", "audio/*"},
                {"http://print.paper.example/v.mp4", "video/*"}, {"rtsp://print.paper.example/live", null},
                {"market://details?id=x", null}, {"tel:123", null},
                {"https://social.example/share?u=https://www.paper.example/news", null}};
        for (String[] link : links) {
            assertTrue(client().shouldOverrideUrlLoading(view, link[0]));
            Intent intent = started();
            assertEquals(link[0], intent.getDataString());
            assertEquals(link[1], intent.getType());
        }
        // A mailto link goes through a chooser that wraps a mail intent carrying the address.
        assertTrue(client().shouldOverrideUrlLoading(view, "mailto:editor@paper.example"));
        assertArrayEquals(new String[]{"editor@paper.example"}, ((Intent) started()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The paper's own pages stay in the web view: the method returns false and nothing is
        // started.
        assertFalse(client().shouldOverrideUrlLoading(view, "http://print.paper.example/Pages/Article.aspx"));
        assertNull(started());
    }

    @Test
    public void offlineLinksPlayACachedVideoOrShowAToast() throws Exception {
        String video = "http://print.paper.example/videos/v.mp4";
        String webviewDir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath().replace("/files", "")
                + "/app_webview/Application Cache/";
        start(App.OFFLINE);
        // Builds a fake cache with a 1000-byte file f_2 and an Index entry that gives the video a
        // response size of 1000.
        new File(webviewDir + "Cache").mkdirs();
        File cached = new File(webviewDir + "Cache/f_2");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1000]);
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(webviewDir + "Index", null);
        db.execSQL("create table Entries (url text, response_size integer)");
        db.execSQL("insert into Entries values (?, ?)", new Object[]{video, 1000});
        db.close();
        assertTrue(bridge().isVideoAvailableOffline(video));

        client().shouldOverrideUrlLoading(webview(), video);
        // Offline, a cached video opens in VideoHandler, and MainActivity.videoURL holds the
        // cached file's URI.
        assertEquals(VideoHandler.class.getName(), started().getComponent().getClassName());
        assertEquals(Uri.fromFile(cached).toString(), MainActivity.videoURL);

        // A 10-byte f_1 is added, and f_2 is still expected to be chosen, so a file of a different
        // size is not taken.
        try (FileOutputStream out = new FileOutputStream(webviewDir + "Cache/f_1")) {
            out.write(new byte[10]);
        }
        client().shouldOverrideUrlLoading(webview(), video);
        assertEquals(Uri.fromFile(cached).toString(), MainActivity.videoURL);

        // Offline, an uncached video and an ordinary page each give only a toast.
        client().shouldOverrideUrlLoading(webview(), "http://print.paper.example/videos/other.mp4");
        assertEquals(string(R.string.video_not_available), toast());
        client().shouldOverrideUrlLoading(webview(), "http://print.paper.example/Pages/Article.aspx");
        assertEquals(string(R.string.op_txt_inet_disabled), toast());

        // On mobile, the video is also handed to the player.
        App.network(MOBILE, 0);
        client().shouldOverrideUrlLoading(webview(), video);
        assertEquals(VideoHandler.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void pageErrorShowsTheNoConnectionPage() throws Exception {
        start(WIFI);
        // A load error swaps in the bundled no-connection page, whose script reads the URL to
        // retry from the bridge's getURL.
        client().onReceivedError(webview(), WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT", EDITION);
        assertEquals("file:///android_asset/noconnection.html", webview().getUrl());
        assertEquals("net::ERR_TIMED_OUT", toast());
        assertEquals(View.VISIBLE, webview().getVisibility());
        assertTrue(new String(activity.getAssets().open("noconnection.html").readAllBytes(), "UTF-8")
                .contains("Android.getURL()"));
    }

    @Test
    public void pageBridge() throws Exception {
        start(WIFI);
        MainActivity.WebAppInterface bridge = bridge();
        assertTrue(bridge.isWifi());
        assertFalse(bridge.isConnectedMobile());
        assertFalse(bridge.isCached());
        bridge.showToast("hola");
        assertEquals("hola", toast());
        // preloadAll reaches the page only after the looper has run.
        bridge.preloadAll();
        App.idle();
        assertEquals("javascript:preloadAll(true);", shadowOf(webview()).getLastEvaluatedJavascript());

        bridge.enableCache();
        assertTrue(bridge.isCached());
        webview().loadUrl(EDITION + "?BodyID=1");
        // disableCache is called off the main thread, as the page's bridge calls are. The URL is
        // unchanged until the looper runs. After that, the cache flag and the stored cacheLoaded
        // are cleared, and the page is moved to getURL.
        Thread page = new Thread(bridge::disableCache);
        page.start();
        page.join();
        assertEquals(EDITION + "?BodyID=1", webview().getUrl());
        App.idle();
        assertFalse(bridge.isCached());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cacheLoaded", true));
        assertEquals(bridge.getURL(), webview().getUrl());
    }

    @Test
    public void manifestRequestsAreNotInterceptedUnlessTheCacheIsBeingSwitchedOff() throws Exception {
        start(WIFI);
        assertNull(client().shouldInterceptRequest(webview(), "http://print.paper.example/mer.manifest"));
        // interceptManifest is private, so reflection sets it to put the screen into the state of
        // switching the cache off.
        java.lang.reflect.Field intercept = MainActivity.class.getDeclaredField("interceptManifest");
        intercept.setAccessible(true);
        intercept.set(activity, true);
        // While the flag is set, only the exact manifest URL is answered, with the cache-manifest
        // type; the same URL with a query string is not.
        assertEquals("text/cache-manifest",
                client().shouldInterceptRequest(webview(), "http://print.paper.example/mer.manifest").getMimeType());
        assertNull(client().shouldInterceptRequest(webview(), "http://print.paper.example/mer.manifest?v=2"));
        bridge().disableIntercept();
        assertNull(client().shouldInterceptRequest(webview(), "http://print.paper.example/mer.manifest"));
    }

    @Test
    public void connectivityChangeTellsThePageAboutTheRanking() {
        start(MOBILE);
        loaded();
        // Going from mobile to WiFi after load asks the page for ajax content; going back to
        // mobile turns off the full ranking.
        App.network(WIFI, 0);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.idle();
        assertEquals("javascript:getAjaxContent(1,0);", shadowOf(webview()).getLastEvaluatedJavascript());
        App.network(MOBILE, 0);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.idle();
        assertEquals("javascript:getFullRanking = false;", shadowOf(webview()).getLastEvaluatedJavascript());
    }

    @Test
    public void progressAtFullAsksThePageForTheShareLink() {
        start(WIFI);
        // Progress 100 fills the bar and asks the page for its share link.
        shadowOf(webview()).getWebChromeClient().onProgressChanged(webview(), 100);
        assertEquals(100, ((android.widget.ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("javascript:getShareLink();", shadowOf(webview()).getLastEvaluatedJavascript());
    }
}
