/*
 * Hosts a remote edition site in a single WebView and connects it to the device. onCreate reads
 * preferences, wipes stale WebView storage after an app upgrade, builds the start URL from server,
 * image-quality and cache settings, and loads it. MERWebViewClient routes each link to an in-app
 * load, a custom tab, a media player or a system intent. The page calls back through
 * WebAppInterface to report share links, switch the offline cache on or off and hide the loading
 * screen. The flags cacheLoaded, loadingCache, interceptManifest and webViewLoaded tie these paths
 * together and mirror values kept in SharedPreferences.
 */
package com.gallevia.elmercurio.com;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends ActionBarActivity implements
        ISideNavigationCallback {
    /**
     * Selects one of three host/path pairs in initialize's switch; with 2 the third pair is used,
     * and any other value leaves serverMER and serverPath null.
     */
    private static int SERVER = 2;
    private static String LOG_TAG = "info";
    /**
     * Base host accepted by isAppUrl: the host itself and any host ending in "." followed by it
     * count as the app's own pages.
     */
    private static String DOMAIN = "paper.example";
    private static ShareActionProvider mShareActionProvider;
    private static final String[] INTENT_FILTER = {"com.twitter.android",
            "com.facebook.katana"};
    /**
     * Set true in onResume and false in onPause; static so isInForeground can answer without an
     * instance.
     */
    private static boolean mIsInForegroundMode;
    /**
     * URL handed to VideoHandler through this static field instead of an intent extra; playVideo
     * and playVideoOffline write it just before starting that activity.
     */
    public static String videoURL;

    private SharedPreferences mPreferences;
    private WebViewExt webview;
    private static SideNavigationView sideNavigationView;
    private ProgressBar mProgress;
    /**
     * LinkfromWebview is the latest link to share, written either by the page through
     * sendToAndroid or directly by getShareLink; urlMER is the start URL, rebuilt by setupWebview,
     * getURLfromPreferences and the offline-download menu item.
     */
    private String serverMER, serverPath, LinkfromWebview, urlMER,
            defaultPagestoCache, defaultImgQuality, defaultMenuMode;
    private boolean getFullRanking, getPageOnly, preloadEdition;
    /**
     * mState is true only after unvisible has revealed the WebView, and while it is false
     * onCreateOptionsMenu hides every item. loadingCache is true while a menu-started offline
     * download runs. webViewLoaded turns true on a finished page and false on a load error.
     * interceptManifest makes shouldInterceptRequest stub manifest requests. directExit makes Back
     * finish the activity after a load error.
     */
    private boolean mState = false, cacheLoaded = false, resetCache = false, loadingCache = false, webViewLoaded = false, interceptManifest = false,
            directExit = false;
    /**
     * versionCode of the installed package, compared with the remote "android_version" value in
     * checkNewVersion.
     */
    private int currentVersion = 0;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static MenuItem mSearchMenuItem;
    private static SearchView searchView;
    /**
     * Support action bar, fetched in initialize and used by visible and unvisible; it stays null
     * if getSupportActionBar threw there.
     */
    ActionBar ab;
    /**
     * True when Build.MANUFACTURER contains either of the two listed maker strings; setupWebview
     * uses it to force software rendering on API 11 to 18.
     */
    private boolean softlayer = Build.MANUFACTURER.contains("samsung") || Build.MANUFACTURER.contains("motorola");

    /**
     * On each connectivity broadcast it rebuilds the options menu, because share and reload are
     * hidden while offline, and tells the WebView whether the network is up. Once a page has
     * finished loading, it also sets the page's ranking flag to match Wi-Fi and, on Wi-Fi, asks
     * for fresh content through getAjaxContent(1,0). It is registered in onStart and unregistered
     * in onStop. Any exception is logged and dropped.
     */
    private BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				supportInvalidateOptionsMenu();
				webview.setNetworkAvailable(Connectivity.isConnected(context));

				if (webViewLoaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (Connectivity.isConnectedWifi(context)) {
						webview.execJS("javascript:getFullRanking = true;");
						webview.execJS("javascript:getAjaxContent(1,0);");
					} else {
						webview.execJS("javascript:getFullRanking = false;");
					}
				}

				
			} catch (Exception ex) {
				Log.d(LOG_TAG,
						"Error in BroadcastReceiver - onReceive - Error " + ex);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_main);

		Intent intent = getIntent();
		String action = intent.getAction();
		Uri data = intent.getData();

		Log.d(LOG_TAG, "onCreate intent -> " + intent);
		Log.d(LOG_TAG, "onCreate action -> " + action);
		Log.d(LOG_TAG, "onCreate data -> " + data);

		mProgress = (ProgressBar) findViewById(R.id.progressBar);

		// Keeps the screen on while this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With readAgain true, every preference that has no stored value is filled from
        // R.xml.preferences before the values are read below.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Upgrade detection: when the installed versionCode exceeds the stored
        // "lastRunVersionCode", the new code is saved and "cacheLoaded" is forced false. The check
        // below then wipes the WebView databases and cache on the first run of each new version.
        // Example: stored 0 on a fresh install and versionCode 40, so 40 is saved and the wipe
        // runs.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_META_DATA);

            currentVersion = pInfo.versionCode;
            long lastRunVersionCode = mPreferences.getLong("lastRunVersionCode", 0);

            if (lastRunVersionCode < pInfo.versionCode) {
                SharedPreferences.Editor editor = mPreferences.edit();

                editor.putLong("lastRunVersionCode", pInfo.versionCode).commit();
                editor.putBoolean("cacheLoaded", false).commit();

                Log.d(LOG_TAG, "pInfo.versionCode -> " + pInfo.versionCode);
            }

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs before initialize, so clearAll has already stored "resetCache" true when initialize
        // reads it, and the start URL carries resetCache=true. webview is still null here; with
        // resetWebview false, clearAll never touches it.
        if (!mPreferences.getBoolean("cacheLoaded", false)) {
            clearAll(false, true);
        }

        // initialize must precede setupWebview, which builds urlMER from serverMER, serverPath and
        // the preference fields that initialize fills.
        initialize();

        // Opening the app resets the stored badge count, the launcher badge and every shown
        // notification.
        mPreferences.edit().putInt("lastBadgeCount", 0).commit();
        setBadge(getBaseContext(), 0);
        clearNotifications();

        webview = (WebViewExt) findViewById(R.id.webView);
        webview = setupWebview(this, webview);

        // A VIEW intent's link is opened only when isAppUrl accepts it; any other link, or none,
        // falls back to the start URL.
        if (data != null && isAppUrl(data.toString())) {
            webview.loadUrl(data.toString());
        } else {
            webview.loadUrl(urlMER);
        }

        // Get Firebase Instance ID token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(LOG_TAG, "FirebaseInstanceId token available: " + (refreshedToken != null));

        // Get remote config instance
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The defaults from R.xml.remote_config_defaults serve until a fetch is activated in
        // checkNewVersion.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Must follow the remote config setup above, because checkNewVersion fetches through
        // mFirebaseRemoteConfig.
        checkNewVersion();
    }

    /**
     * Reads the host, display preferences and cache flags into fields, then configures and hides
     * the action bar. It also sets up the side menu, applies the push preference and shows the
     * splash views. Nothing here uses the WebView, so it can run before setupWebview.
     */
    @SuppressLint("NewApi")
    private void initialize() {
        switch (SERVER) {
            case 0:
                serverMER = "test.news.example";
                serverPath = "/slidermer/index.php";
                break;

            case 1:
                serverMER = "203.0.113.10";
                serverPath = "/MerMobileIphone/HomeSlide.aspx";
                break;

            case 2:
                serverMER = "print.paper.example";
                serverPath = "/MerMobileIphone/HomeSlide.aspx";
                break;
        }

        // Used when nothing is stored: image quality "auto", menu on the left, 2 pages to cache,
        // ranking on, page-only off.
        defaultImgQuality = mPreferences.getString("pref_imgquality", "auto");
        defaultMenuMode = mPreferences.getString("pref_menumode", "left");
        defaultPagestoCache = mPreferences.getString("pref_preload", "2");
        getFullRanking = mPreferences.getBoolean("pref_ranking", true);
        getPageOnly = mPreferences.getBoolean("pref_pageonly", false);

        cacheLoaded = mPreferences.getBoolean("cacheLoaded", false);
        resetCache = mPreferences.getBoolean("resetCache", false);

        // On API 11 and lower the ranking preference is switched off and saved, so it reads false
        // on those devices whatever was chosen.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mPreferences.edit().putBoolean("pref_ranking", false).commit();
            getFullRanking = false;
        }

        // The action bar stays hidden until unvisible shows it; a failure is only logged and
        // leaves ab null.
        try {
            ab = getSupportActionBar();
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowHomeEnabled(true);
            ab.setElevation(0);
            ab.setIcon(android.R.color.transparent);
            ab.hide();
        } catch (Exception ex) {
            Log.d(LOG_TAG, "ActionBar Exception: " + ex.toString());
        }

        sideNavigationView = (SideNavigationView) findViewById(R.id.side_navigation_view);
        sideNavigationView.setMenuItems(R.menu.side_navigation_menu);
        sideNavigationView.setMenuClickCallback(this);

        // Right-hand mode blanks the up indicator, hides the home icon and opens the side menu
        // from the right. In left mode, onCreateOptionsMenu hides the separate menu action
        // instead.
        if (defaultMenuMode.equals("right")) {
            setHomeIconButton(false);
            ab.setDisplayShowHomeEnabled(false);
            sideNavigationView.setMode(SideNavigationView.Mode.RIGHT);
        }

        // The push preference defaults to true, so the topic is subscribed unless the user turned
        // it off.
        boolean usePush = mPreferences.getBoolean("pref_push", true);

        if (usePush) {
            setPushNotifications(true);
        } else {
            setPushNotifications(false);
        }

        // Starts with the splash image, progress bar and text shown and the WebView invisible,
        // until the page calls hideLoader or a load error occurs.
        visible();

    }

    /**
     * Configures the given WebView and returns that same view. As a side effect it sets urlMER:
     * the offline URL when cacheLoaded is true, otherwise the URL built from preferences.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private WebViewExt setupWebview(Context ctx, WebViewExt view) {
        // Exposes WebAppInterface to page scripts under the name "Android".
        view.addJavascriptInterface(new WebAppInterface(ctx), "Android");

        // Without a stored offline edition, each start drops the HTTP cache so pages are fetched
        // fresh.
        if (!cacheLoaded) {
            view.clearCache(true);
        }

        view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);
        view.setSaveEnabled(true);
        view.setWebViewClient(new MERWebViewClient());
        view.setWebChromeClient(new MERWebChromeClient());

        final WebSettings websettings = view.getSettings();

        websettings.setDomStorageEnabled(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        websettings.setJavaScriptEnabled(true);

        websettings.setAppCacheEnabled(true);
        // App cache limit of 1024 * 1024 * 200 = 209,715,200 bytes (200 MiB); MERWebChromeClient
        // grows quotas further when they run out.
        websettings.setAppCacheMaxSize(1024 * 1024 * 200);
        websettings.setDatabaseEnabled(true);
        websettings.setAppCachePath(ctx.getCacheDir().getAbsolutePath() + "/");
        websettings.setDatabasePath(ctx.getFilesDir().getAbsolutePath() + "/databases/");

        websettings.setJavaScriptCanOpenWindowsAutomatically(true);

        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // On API 11 and lower the zoom buttons are hidden through the getZoomButtonsController
        // method, found by reflection; newer levels use setDisplayZoomControls(false). Pinch zoom
        // stays enabled either way.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            ZoomButtonsController zoom_controll = null;
            try {
                zoom_controll = (ZoomButtonsController) view
                        .getClass()
                        .getMethod("getZoomButtonsController")
                        .invoke(webview, (Object[]) null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            zoom_controll.getContainer().setVisibility(View.GONE);
        } else {
            websettings.setDisplayZoomControls(false);
        }

        // Software rendering applies only from API 11 through 18, and only on the makers matched
        // by softlayer.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) && (softlayer))) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // With the offline edition stored, the cache mode follows connectivity. Online it uses
        // LOAD_DEFAULT, which serves valid cached copies and otherwise fetches. Offline it uses
        // LOAD_CACHE_ONLY, so nothing goes to the network. In both cases the offline variant of
        // the start URL is used.
        if (cacheLoaded) {
            boolean isConnectedWifi = Connectivity.isConnectedWifi(this
                    .getBaseContext());
            boolean isConnectedMobile = Connectivity
                    .isConnectedMobile(getBaseContext());

            if (isConnectedWifi || isConnectedMobile) {
                websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                Toast.makeText(getBaseContext(), getString(R.string.op_txt_cache),
                        Toast.LENGTH_SHORT).show();
                Log.d(LOG_TAG, "cacheMode (WiFi or Mobile) -> LOAD_DEFAULT");
            } else {
                websettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                Toast.makeText(getBaseContext(), getString(R.string.op_txt_offline),
                        Toast.LENGTH_SHORT).show();
                Log.d(LOG_TAG, "cacheMode (Offline) -> LOAD_CACHE_ONLY");
            }

            urlMER = "https://" + serverMER + serverPath
                    + "?pOffline=true&getFullRanking=true&preloadEdition=true";

            Log.d(LOG_TAG, "Load from Cache? -> " + cacheLoaded);

        } else {

            Log.d(LOG_TAG, "defaultImgQuality -> " + defaultImgQuality);
            Log.d(LOG_TAG, "defaultPagestoCache -> " + defaultPagestoCache);
            Log.d(LOG_TAG, "getGullRanking -> " + getFullRanking);
            Log.d(LOG_TAG, "preloadEdition -> " + preloadEdition);

            urlMER = getURLfromPreferences();

        }

        return view;
    }

    /**
     * Builds the start URL from the current preference fields and stores it in urlMER. With
     * quality "auto" the level follows the connection: Wi-Fi gives imgQuality=3, a fast mobile
     * link 2, anything else 1. Any other preference value is passed through as it is. Example:
     * auto on Wi-Fi, ranking on, page-only off, 2 pages and no reset give
     * "?imgQuality=3&getFullRanking=true&getPageOnly=false&pagesToCache=2&resetCache=false&preloadEdition=false".
     */
    private String getURLfromPreferences() {
        if (defaultImgQuality.equals("auto")) {

            // Wi-Fi is tested first, so a Wi-Fi link never reaches the isConnectedFast test.
            if (Connectivity.isConnectedWifi(getBaseContext()))  {
                urlMER = "https://" + serverMER + serverPath
                        + "?imgQuality=3&getFullRanking=" + getFullRanking
                        + "&getPageOnly=" + getPageOnly + "&pagesToCache="
                        + defaultPagestoCache + "&resetCache=" + resetCache
                        + "&preloadEdition=false";

                Log.d(LOG_TAG, "isConnectedWiFi");
            } else if (Connectivity.isConnectedFast(getBaseContext())) {
                urlMER = "https://" + serverMER + serverPath
                        + "?imgQuality=2&getFullRanking=" + getFullRanking
                        + "&getPageOnly=" + getPageOnly + "&pagesToCache="
                        + defaultPagestoCache + "&resetCache=" + resetCache
                        + "&preloadEdition=false";

                Log.d(LOG_TAG, "isConnectedFast");
            } else {
                urlMER = "https://" + serverMER + serverPath
                        + "?imgQuality=1&getFullRanking=" + getFullRanking
                        + "&getPageOnly=" + getPageOnly + "&pagesToCache="
                        + defaultPagestoCache + "&resetCache=" + resetCache
                        + "&preloadEdition=false";

                Log.d(LOG_TAG, "isConnectedSlow");
            }

        } else {
            urlMER = "https://" + serverMER + serverPath + "?imgQuality="
                    + defaultImgQuality + "&getFullRanking=" + getFullRanking
                    + "&getPageOnly=" + getPageOnly + "&pagesToCache="
                    + defaultPagestoCache + "&resetCache=" + resetCache
                    + "&preloadEdition=false";

            Log.d(LOG_TAG, "Preference Set by User!");
        }

        return urlMER;
    }

    /**
     * The WebView history is saved into the same bundle as the activity state and restored from it
     * in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webview.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webview.restoreState(savedInstanceState);
    }

    /**
     * Destroys the WebView when the activity's window is detached, if the field is still set.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (webview != null)
            webview.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Registers the connectivity receiver for the visible period; onStop removes it. If a page has
     * already finished loading, the page's reloadEdition script refreshes it. Otherwise the app
     * link from the launch intent, or urlMER, is loaded by a Runnable posted to the main thread's
     * queue, so it runs after the current callback returns.
     */
    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(connectivityChangeReceiver, intentFilter);

        if (webViewLoaded) {
            webview.execJS("javascript:reloadEdition();");
            Log.d(LOG_TAG, "onStart() webViewLoaded == true!");
        } else {
            Log.d(LOG_TAG, "onStart() webViewLoaded == false!");

            Runnable runWebView = new Runnable() {
                @Override
                public void run() {
                    Uri data = getIntent().getData();
                    webview.loadUrl(data != null && isAppUrl(data.toString()) ? data.toString() : urlMER);
                }
            };

            new Handler().post(runWebView);
        }
    }

    /**
     * Unregisters the receiver registered in onStart, so no connectivity broadcasts arrive while
     * the activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (connectivityChangeReceiver != null) {
            unregisterReceiver(connectivityChangeReceiver);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        mIsInForegroundMode = false;
        super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        mIsInForegroundMode = true;
        super.onResume();
    }

    /**
     * Blanks and stops the WebView and removes both clients, which refer back to this activity,
     * before dropping the field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webview != null) {
            webview.removeAllViews();
            webview.loadUrl("about:blank");
            webview.stopLoading();
            webview.setWebChromeClient(null);
            webview.setWebViewClient(null);

            webview = null;
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Back first closes an open side menu. Before any load error, it goes back in WebView history,
     * except on the slider page or when there is no history, where the page's GetHome(true) script
     * runs instead. After a load error, directExit is set and Back finishes the activity.
     * Exceptions are only logged.
     */
    @Override
    public void onBackPressed() {

        try {

            if (sideNavigationView.isShown()) {
                sideNavigationView.hideMenu();
            } else if (!directExit) {
                Log.d(LOG_TAG, "inSlider -> " + inSlider());

                if (webview.canGoBack() && !inSlider()) {
                    webview.goBack();
                } else {
                    webview.execJS("javascript:GetHome(true);");
                }
            } else {
                finish();
            }

        } catch (Exception ex) {
            Log.d(LOG_TAG, "Error in onBackPressed() - Error " + ex);
        }
    }

    /**
     * The hardware menu key toggles the side menu and consumes the event; if toggling throws, the
     * key falls through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                sideNavigationView.toggleMenu();
                return true;
            } catch (Exception ex) {
                Log.d(LOG_TAG, "inSlider Exception -> " + ex.getMessage());
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilt whenever supportInvalidateOptionsMenu runs: from the connectivity receiver, visible
     * and unvisible. Each action view is an ActionButton given the menu and its own item id. Share
     * and reload are hidden while offline, and the menu action is hidden in left mode. While
     * mState is false, with the splash showing, every item is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isConnected = Connectivity.isConnected(this);
        getMenuInflater().inflate(R.menu.menu, menu);

        disableABCShowHideAnimation(getSupportActionBar());

        MenuItem share = menu.findItem(R.id.share);
        MenuItem menuItem = menu.findItem(R.id.menu);
        MenuItem homeweb = menu.findItem(R.id.home_webview);
        MenuItem reload = menu.findItem(R.id.reload_webview);

        ActionButton menuButton = (ActionButton) MenuItemCompat.getActionView(menuItem);
        menuButton.setMenuData(menu, R.id.menu);

        ActionButton shareButton = (ActionButton) MenuItemCompat.getActionView(share);
        shareButton.setMenuData(menu, R.id.share);

        ActionButton homeButton = (ActionButton) MenuItemCompat.getActionView(homeweb);
        homeButton.setMenuData(menu, R.id.home_webview);

        ActionButton reloadButton = (ActionButton) MenuItemCompat.getActionView(reload);
        reloadButton.setMenuData(menu, R.id.reload_webview);

        mSearchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        // Uses this activity's searchable configuration, so submitted queries come back as
        // ACTION_SEARCH intents, which onNewIntent handles.
        searchView.setSearchableInfo(((SearchManager) getSystemService(SEARCH_SERVICE)).getSearchableInfo(getComponentName()));

        if (defaultMenuMode.equals("left")) {
            menu.findItem(R.id.menu).setVisible(false);
        }

        if (!isConnected) {
            menu.findItem(R.id.share).setVisible(false);
            menu.findItem(R.id.reload_webview).setVisible(false);
        }

        mShareActionProvider = new ShareActionProvider(this) {
            @Override
            public View onCreateActionView() {
                return null;
            }
        };

        if (!mState) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }

        return true;
    }

    /**
     * First refreshes LinkfromWebview through getShareLink, then builds the chooser 300 ms later
     * on the main thread. The delay leaves time for the page's script to answer through
     * sendToAndroid when the link was asked from it. The chooser's base intent is an email send
     * carrying only the share phrase; the matched apps are added as extra labeled entries.
     */
    public void onShareClick() {

        getShareLink();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                String textToShare;

                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.op_txt_share));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.op_txt_share));
                emailIntent.setType("message/rfc822");

                PackageManager pm = getPackageManager();
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                final Intent openInChooser = Intent.createChooser(emailIntent, getString(R.string.op_txt_share_title));

                // Every activity that accepts a text/plain send is inspected, and package names
                // are matched by substring.
                List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
                List<LabeledIntent> intentList = new ArrayList<>();

                for (int i = 0; i < resInfo.size(); i++) {

                    ResolveInfo ri = resInfo.get(i);
                    String packageName = ri.activityInfo.packageName;

                    // The package matched here receives the bare link; every other target gets the
                    // share phrase, a space and the link.
                    if (packageName.contains("com.facebook.katana")) {
                        textToShare = LinkfromWebview;
                    } else {
                        textToShare = getString(R.string.op_txt_share) + " " + LinkfromWebview;
                    }

                    // A package containing "android.email" is not added to the list; only the base
                    // email intent's package is set to it.
                    if (packageName.contains("android.email")) {
                        emailIntent.setPackage(packageName);
                    } else if (packageName.contains("twitter")
                            || packageName.contains("facebook")
                            || packageName.contains("mms")
                            || packageName.contains("android.gm")
                            || packageName.contains("whatsapp")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(packageName,
                                ri.activityInfo.name));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");

                        // All listed targets receive the same text; the one matching "android.gm"
                        // also gets a subject and the message/rfc822 type.
                        if (packageName.contains("twitter")) {
                            intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                        } else if (packageName.contains("facebook")) {
                            intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                        } else if (packageName.contains("whatsapp")) {
                            intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                        } else if (packageName.contains("mms")) {
                            intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                        } else if (packageName.contains("android.gm")) {
                            intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.op_txt_share));
                            intent.setType("message/rfc822");
                        }

                        // Each match becomes a LabeledIntent carrying the app's own label and
                        // icon, so it shows as a separate choice in the chooser.
                        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                    }
                }
                LabeledIntent[] extraIntents = intentList
                        .toArray(new LabeledIntent[intentList.size()]);
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

                // When no listed app matched, only a toast is shown and no chooser opens.
                if (intentList.isEmpty()) {
                    Toast.makeText(MainActivity.this, getString(R.string.op_txt_share_none),
                            Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(openInChooser);
                }
            }
        }, 300);
    }

    /**
     * A search intent collapses the search view and runs doSearch. A VIEW intent loads its link
     * only when isAppUrl accepts it; any other link is only logged. Any exception, including one
     * from an intent without an action, is logged and ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            String url;

            Log.e(LOG_TAG, "onNewIntent() intent " + intent.getAction());

            if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
                minifySearchView();
                doSearch(intent.getStringExtra(SearchManager.QUERY));

            } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {

                url = intent.getDataString();

                if (url != null) {
                    Log.d(LOG_TAG, "URL from external LINK -> " + url);

                    if (isAppUrl(url)) {
                        webview.loadUrl(url);
                    } else {
                        Log.d(LOG_TAG, "External LINK not loaded -> " + url);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(LOG_TAG, "Could not run onNewItent() " + ex.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.reload_webview:
                reloadWebview();
                break;

            // On the slider page the page's GetHome script runs in place; elsewhere the start URL
            // is loaded again.
            case R.id.home_webview:
                Log.d(LOG_TAG, "Clicked Home!");

                if (inSlider()) {
                    webview.execJS("javascript:GetHome();");
                } else {
                    webview.loadUrl(urlMER);
                }

                break;

            // Both the system home button and the menu action toggle the side menu.
            case android.R.id.home:
                sideNavigationView.toggleMenu();
                break;

            case R.id.menu:
                sideNavigationView.toggleMenu();
                break;

            case R.id.share:

                Log.d(LOG_TAG, "Clicked Share!");
                onShareClick();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Section items follow one pattern. On the slider page the page's goMenuPage script switches
     * section in place; elsewhere the section URL on the same host is loaded with the same body or
     * supplement id. Item and section ids differ: menu_mer_4 passes '6' to goMenuPage and BodyID=6
     * in its URL. The remaining items start the offline download, send a report, open other apps,
     * open preferences or exit.
     */
    @Override
    public void onSideNavigationItemClick(int itemId) {
        boolean isConnected = Connectivity.isConnected(this);
        boolean isConnectedWifi = Connectivity.isConnectedWifi(this);

        Log.d(LOG_TAG, "inSlider -> " + inSlider());
        Log.d(LOG_TAG, "isConnected? Menu -> " + isConnected);

        switch (itemId) {
            // The offline download is allowed only on Wi-Fi and only when none is running. The
            // preference is marked true at once, before the download ends. loadingCache stays true
            // until the page calls enableCache. interceptManifest is cleared so the manifest
            // request goes through normally.
            case R.id.menu_mer_0:

                if (cacheLoaded) {
                    if (!isConnected) {
                        showToast(getString(R.string.op_txt_inet_disabled));
                    } else {
                        showToast(getString(R.string.op_txt_already_loaded));
                    }
                } else {
                    if (isConnectedWifi && !loadingCache) {
                        mPreferences.edit().putBoolean("cacheLoaded", true).commit();

                        urlMER = "https://" + serverMER + serverPath + "?pOffline=true&getFullRanking=true&preloadEdition=true";

                        interceptManifest = false;
                        loadingCache = true;
                        webview.loadUrl(urlMER);

                    } else {
                        if (!loadingCache) {
                            showToast(getString(R.string.op_txt_need_wifi));
                        } else {
                            showToast(getString(R.string.op_txt_cache_loading));
                        }
                    }
                }
                break;

            case R.id.menu_mer_1: // Portada
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('1','PORTADA_EL_MECURIO','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=1");
                }
                break;

            case R.id.menu_mer_2: // Economía y Negocios
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('2','ECONOMIA_Y_NEGOCIOS','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=2");
                }
                break;

            case R.id.menu_mer_3: // Nacionales
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('3','NACIONAL','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=3");
                }
                break;

            case R.id.menu_mer_4: // Artes y Letras
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('6','ARTES_Y_LETRAS','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=6");
                }
                break;

            case R.id.menu_mer_5: // Deportes
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('4','DEPORTES','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=4");
                }
                break;

            case R.id.menu_mer_27:
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('21','ESPECIAL_DEPORTES','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=21");
                }
                break;

            case R.id.menu_mer_6: // Deportes Escolar
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('4','DEPORTES_ESCOLAR','SUP','7');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?SupplementID=7&BodyID=4");
                }
                break;

            case R.id.menu_mer_7: // Deportes Mujer
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('4','DEPORTES_MUJER','SUP','8');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?SupplementID=8&BodyID=4");
                }
                break;

            case R.id.menu_mer_8: // Vida Actual
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('9','VIDA_ACTUAL','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=9");
                }
                break;

            case R.id.menu_mer_9: // Reportajes
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('10','REPORTAJES','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=10");
                }
                break;

            case R.id.menu_mer_10: // Clasificados
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('8','CLASIFICADOS','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath
                            + "?BodyID=8");
                }

                break;

            case R.id.menu_mer_11: // Propiedades
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('11','PROPIEDADES','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=11");
                }
                break;

            case R.id.menu_mer_12: // Empleos
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('16','EMPLEOS','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath
                            + "?BodyID=16");
                }

                break;

            case R.id.menu_mer_13: // Automóviles
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('7','AUTOMOVILES','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=7");
                }
                break;

            case R.id.menu_mer_28: // Especial Automóviles
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('22','AUTOMOVILES_Especial','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=22");
                }
                break;

            case R.id.menu_mer_29: // Ranking de Calidad
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('19','RANKING DE CALIDAD','BODY','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath + "?BodyID=19");
                }
                break;

            case R.id.menu_mer_15: // Campo
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('6','CAMPO','MAG','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath
                            + "?BodyID=0&SupplementID=6");
                }

                break;

            case R.id.menu_mer_16: // Ya!
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('2','YA','MAG','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath
                            + "?BodyID=0&SupplementID=2");
                }
                break;

            case R.id.menu_mer_17: // Wiken
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('3','WIKEN','MAG','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath
                            + "?BodyID=0&SupplementID=3");
                }
                break;

            case R.id.menu_mer_18: // Sábado
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('1','SABADO','MAG','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath
                            + "?BodyID=0&SupplementID=1");
                }
                break;

            case R.id.menu_mer_19:
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('4','VD','MAG','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath
                            + "?BodyID=0&SupplementID=4");
                }
                break;

            case R.id.menu_mer_20: // Domingo
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('5','DOMINGO','MAG','');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath
                            + "?BodyID=0&SupplementID=5");
                }
                break;

            case R.id.menu_mer_30: // Ediciones Especiales Deportes
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('4','EDICIONES_ESPECIALES','SUP','29');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath
                            + "?SupplementID=29&BodyID=4");
                }
                break;

            case R.id.menu_mer_25: // Ediciones Especiales
                if (inSlider()) {
                    webview.execJS("javascript:goMenuPage('17','EDICIONES_ESPECIALES','SUP','23');");
                } else {
                    webview.loadUrl("https://" + serverMER + serverPath
                            + "?SupplementID=23&BodyID=17");
                }
                break;

            // The report email is prefilled with the Android release, app version name, maker and
            // model, network type and state, and the last stored load error. It is sent only while
            // online; a toast appears when no mail app can take it.
            case R.id.reporte: // Enviar Reporte
                if (isConnected) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{"support@apps.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Problema en la" + " "
                            + "Aplicación");
                    i.putExtra(Intent.EXTRA_TEXT, "\nVersión Android: "
                            + Build.VERSION.RELEASE + "\nVersión App: "
                            + getAppVersion() + "\nMarca/Modelo: "
                            + getDeviceName() + "\nConexión Red: "
                            + getNetworkInfo() + "\nÚltimo Error : "
                            + getLastError() + "\n\n" + "Por favor describa el"
                            + " " + "problema a continuación:\n\n");
                    try {
                        startActivity(Intent.createChooser(i, getResources().getText(R.string.send_mail)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(MainActivity.this, getResources().getText(R.string.send_mail_ex),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showToast(getString(R.string.op_txt_inet_disabled));
                }
                break;

            // These three items pass a package name and a fallback URL to openAppBrowser, which
            // starts the installed app or else opens the URL.
            case R.id.velocidad: // Speedtest
                openAppBrowser("org.zwanoo.android.speedtest",
                        "market://details?id=org.zwanoo.android.speedtest");
                break;

            case R.id.lun:
                openAppBrowser("com.lunapps.lun.com",
                        "market://details?id=com.lunapps.lun.com");
                break;

            case R.id.lasegunda:
                openAppBrowser("com.lsegapps.lasegunda.com",
                        "http://www.evening.example/");
                break;

            // Opens PrefsActivity and finishes this activity without animation; new preference
            // values are read only by initialize, in a later onCreate.
            case R.id.opciones: // Preferences
                if (isConnected) {
                    Intent intent = new Intent();
                    intent.setClass(this, PrefsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 0);
                    webview.stopLoading();
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    showToast(getString(R.string.op_txt_inet_disabled));
                }
                break;

            // exitApp may ask for confirmation or refuse while a download runs, rather than
            // closing at once.
            case R.id.salir: // Salir
                exitApp();
                break;
        }
    }

    /**
     * Static accessor for the search item set in onCreateOptionsMenu; it is null until the menu is
     * first created.
     */
    static MenuItem getSearchMenuItem() {
        return mSearchMenuItem;
    }

    /**
     * Accepts only http or https URLs whose lower-cased host equals DOMAIN, ends with "." followed
     * by DOMAIN, or equals serverMER ignoring case. Because of the dot in the suffix check, a host
     * that merely ends with the same letters is rejected. URLs without a host, such as mailto:
     * links, always return false.
     */
    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals(DOMAIN) || host.endsWith("." + DOMAIN)
                || (serverMER != null && host.equalsIgnoreCase(serverMER));
    }

    /**
     * Clears the query without submitting it, collapses the view and drops focus, so the field is
     * empty the next time it opens.
     */
    private void minifySearchView(){
        searchView.setQuery("", false);
        searchView.setIconified(true);
        searchView.clearFocus();
    }

    /**
     * Searches the last six months. endDate is today and startDate six calendar months earlier,
     * both formatted dd-MM-yyyy in Locale.US, and the query is URI-encoded. The host is fixed in
     * the string, whatever SERVER selects.
     */
    private void doSearch(String query) {

        Calendar c = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        String endDate = dateFormat.format(c.getTime());
        // Calendar.add clamps the day of month when needed; going back from the 31st into a 30-day
        // month gives the 30th.
        c.add(Calendar.MONTH, -6);
        String startDate = dateFormat.format(c.getTime());

        webview.loadUrl("https://print.paper.example/MerMobileIphone/Pages/NewSearchSites.aspx?qs=50&SF=1&SD=" + startDate + "&ED=" + endDate + "&ST=" + Uri.encode(query));
    }

    /**
     * Looks up a cached copy of a media URL in the WebView's application cache and returns its
     * file path, or null. From API 19 it reads the entry's response_size from the cache Index
     * database and picks the file in the Cache folder whose length is closest to that size. On
     * older levels it reads the stored path from ApplicationCache.db. Any exception, such as no
     * matching row or a missing folder, ends in null.
     */
    private String getVideoFile(String url) {
        String dbQuery;
        String dbPath;
        String filePath = null;
        String videoPath = null;

        try {
            Log.d(LOG_TAG, getCacheDir().getAbsolutePath() + "/ApplicationCache.db");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dbPath = getFilesDir().getAbsolutePath() + "/app_webview/Application Cache/Index";
                // Removing "/files" turns the files-directory path into the app data directory
                // that holds app_webview, e.g. "<data>/files/app_webview/..." becomes
                // "<data>/app_webview/...".
                dbPath = dbPath.replace("/files", "");
                File dbFile = new File(dbPath);

                dbQuery = "select response_size from Entries where url = ?";
                String dbTblColumn = "response_size";

                filePath = getFilesDir().getAbsolutePath() + "/app_webview/Application Cache/Cache";
                filePath = filePath.replace("/files", "");

                if (dbFile.exists()) {
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
                    Cursor cursor = db.rawQuery(dbQuery, new String[]{url});
                    Log.d("video", " dbQuery: - " + dbQuery);
                    if (cursor != null) {
                        // An empty cursor gives a null dbResult.
                        String dbResult = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(dbTblColumn)) : null;
                        cursor.close();
                        db.close();
                        String[][] filesinfo;

                        // Match the cached entry by its size against the files in the cache folder
                        File dir = new File(filePath);
                        String[] files = dir.list();
                        // Row 0 holds each file's length as text and row 1 its absolute path,
                        // index for index with files; filesizes holds the same lengths as ints for
                        // getClosestX.
                        filesinfo = new String[2][files.length];
                        int[] filesizes = new int[files.length];
                        for (int i = 0; i < files.length; i++) {
                            File f = new File(filePath + "/" + files[i]);
                            filesinfo[0][i] = f.length() + "";
                            filesinfo[1][i] = f.getAbsolutePath();
                            filesizes[i] = (int) f.length();
                        }

                        // getClosestX sorts filesizes, but the loop below searches filesinfo,
                        // whose order is unchanged. When several files share the chosen size, the
                        // last one listed wins.
                        int size = getClosestX(filesizes, Integer.parseInt(dbResult));

                        for (int i = 0; i < files.length; i++) {
                            if (Integer.parseInt(filesinfo[0][i]) == size) {
                                videoPath = filesinfo[1][i];
                            }
                        }

                        Log.d("video", " dbResult: - " + dbResult);
                        Log.d("video", " videoPath: - " + videoPath);
                    }
                }

            } else {
                dbPath = getCacheDir().getAbsolutePath()+ "/ApplicationCache.db";

                File dbFile = new File(dbPath);
                dbQuery = "select path from CacheResourceData where id in (select data from CacheResources where url = ?)";
                String dbTblColumn = "path";

                if (dbFile.exists()) {
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
                    Cursor cursor = db.rawQuery(dbQuery, new String[]{url});
                    Log.d("video", " dbQuery: - " + dbQuery);
                    if (cursor != null) {
                        String dbResult = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(dbTblColumn)) : null;
                        cursor.close();
                        db.close();
                        // Before API 19 the stored path is relative to the ApplicationCache folder
                        // in the cache directory; a missing row gives null.
                        videoPath = dbResult == null ? null : getCacheDir() + "/ApplicationCache/" + dbResult;

                        Log.d("video", " dbResult: - " + dbResult);
                        Log.d("video", " videoPath: - " + videoPath);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("video", "video Exception " + ex.toString());
        }

        return videoPath;
    }

    /**
     * Media 1 hands the URL to an external video player in a new task. Any other value opens
     * VideoHandler, which gets the URL through the static videoURL. The WebView stops loading
     * afterwards. A failure to start, such as no player installed, shows an error toast.
     */
    private void playVideo(String videoUrl, int media) {
        Intent iGetVideo ;

        try {
            if (media == 1) {
                iGetVideo = new Intent(Intent.ACTION_VIEW);
                iGetVideo.setDataAndType(Uri.parse(videoUrl), "video/*");
                iGetVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                videoURL = Uri.parse(videoUrl).toString();
                iGetVideo = new Intent(this, VideoHandler.class);
            }

            startActivity(iGetVideo);
            overridePendingTransition(0, 0);
            webview.stopLoading();

            Log.d(LOG_TAG, "User Agent -> " + webview.getSettings().getUserAgentString());
            Log.d(LOG_TAG, "MP4/3GP or M3U8 Stream - Path-> " + Uri.parse(videoUrl) + " Type: " + media);
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), getString(R.string.video_txt_error_app), Toast.LENGTH_LONG).show();
            Log.d(LOG_TAG, "Error starting video player " + ex.toString());
        }
    }

    /**
     * Plays a cached file through VideoHandler, with a file URI placed in videoURL. A null path,
     * which getVideoFile returns when nothing is cached, only shows a "not available" toast.
     */
    private void playVideoOffline(String Path) {
        Intent downloadedVideo;

        if  (Path != null) {
            File videoFile = new File(Path);
            if (videoFile != null) {
                videoURL = Uri.fromFile(videoFile).toString();

                downloadedVideo = new Intent(this, VideoHandler.class);
                startActivity(downloadedVideo);

                overridePendingTransition(0, 0);
                webview.stopLoading();
            }
        } else {
            showToast(getString(R.string.video_not_available));
        }
    }

    // Returns the value in the (sorted) array that is closest to x
    private static int getClosestX(int[] sizeArray, int x){

        // Sorting changes the caller's array in place. binarySearch returns x's index or
        // -(insertion point) - 1, which is turned back into the insertion point. The result is the
        // nearer neighbour, with ties going to the upper one. Example: {400, 100, 250} and x = 260
        // sort to {100, 250, 400}; binarySearch gives -3, so i = 2; distances are 10 and 140,
        // giving 250. An empty array throws at sizeArray[0].
        Arrays.sort(sizeArray);

        int i = Arrays.binarySearch(sizeArray, x);
        if (i < 0) {
            i = -i - 1;
        }

        return  (i == 0) ? sizeArray[i] :
                (i == sizeArray.length) ? sizeArray[i - 1] :
                        (distance(x, sizeArray[i - 1]) < distance(x, sizeArray[i])) ? sizeArray[i - 1] : sizeArray[i];
    }

    private static int distance(int a, int b) {
        return Math.abs(a - b);
    }

    /**
     * Despite its name, shows the splash views and hides the WebView. mState false makes the
     * rebuilt menu hide every item, and before API 19 the action bar is hidden too.
     */
    private void visible() {

        findViewById(R.id.webView).setVisibility(View.INVISIBLE);
        findViewById(R.id.imageView).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.textView).setVisibility(View.VISIBLE);

        mState = false;
        supportInvalidateOptionsMenu();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ab.hide();
        }
    }

    /**
     * Reveals the WebView, hides the splash views and shows the action bar with the up affordance.
     * mState true lets the rebuilt menu show its items again. Called from the page's hideLoader
     * and from onReceivedError.
     */
    private void unvisible() {

        findViewById(R.id.webView).setVisibility(View.VISIBLE);
        findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        findViewById(R.id.textView).setVisibility(View.INVISIBLE);

        ab.setDisplayHomeAsUpEnabled(true);
        ab.show();

        mState = true;
        supportInvalidateOptionsMenu();
    }

    /**
     * Turns off the action bar's show/hide animation by reflection: first through a declared
     * setShowHideAnimationEnabled method, else by setting private fields on the wrapped action
     * bar. If both fail, only a log line results.
     */
    private static void disableABCShowHideAnimation(ActionBar actionBar) {

        try {
            Method setShowHideAnimationEnabled = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
            setShowHideAnimationEnabled.invoke(actionBar, false);
        } catch (Exception e) {
            try {
                Field mActionBarField = actionBar.getClass().getSuperclass().getDeclaredField("mActionBar");
                mActionBarField.setAccessible(true);
                Object icsActionBar = mActionBarField.get(actionBar);
                Field mShowHideAnimationEnabledField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                mShowHideAnimationEnabledField.setAccessible(true);
                mShowHideAnimationEnabledField.set(icsActionBar, false);
                Field mCurrentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                mCurrentShowAnimField.setAccessible(true);
                mCurrentShowAnimField.set(icsActionBar, null);
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Could not disable ActionBar animation!");
            }
        }
    }

    /**
     * Only on API levels above 8, subscribes to or unsubscribes from the "mer" Firebase Cloud
     * Messaging topic, according to the flag passed from initialize.
     */
    private void setPushNotifications(final boolean Active) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            Log.d(LOG_TAG, "Called setPushNotifications()");

            final String Channel = "mer";

            if (Active) {
                Log.d(LOG_TAG, "setPushNotifications() subscribeToTopic");

                FirebaseMessaging.getInstance().subscribeToTopic(Channel);
            } else {
                Log.d(LOG_TAG, "setPushNotifications() unsubscribeFromTopic");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Channel);
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * From API 15, outside links open in a custom tab with the listed toolbar colours and no
     * title; below that level they load in the app's own WebView.
     */
    private void openinCustomTab(String url) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Uri uri = Uri.parse(url);
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.white));
            intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.side_navigation_item_text_color));
            intentBuilder.setShowTitle(false);

            CustomTabsIntent customTabsIntent = intentBuilder.build();

            customTabsIntent.launchUrl(this, uri);
        } else {
            webview.loadUrl(url);
        }
    }

    /**
     * Drops the offline edition: clears the flag and preference, then clears local storage and the
     * HTTP cache. From API 19 it deletes WebView files older than one day and loads the preference
     * URL. Older levels set interceptManifest, so the reload's manifest request gets an empty
     * reply from shouldInterceptRequest. It must run on the UI thread, so the page bridge posts it
     * there.
     */
    private void disableAppCache() {

        Log.d(LOG_TAG, "disableAppCache() called");

        mPreferences.edit().putBoolean("cacheLoaded", false).commit();
        cacheLoaded = false;

        clearAll(true, false);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            clearCache(this, 1);
            webview.clearCache(true);

            webview.loadUrl(getURLfromPreferences());

        } else {
            interceptManifest = true;

            webview.clearCache(true);
            webview.reload();
        }
    }

    private class MERWebViewClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest (final WebView view, String url) {
            WebResourceResponse response = null;

            if (url.contains(".manifest") && !url.contains("?") && interceptManifest) {
                Log.d(LOG_TAG, "manifest intercepted -> " + url);

                response = new  WebResourceResponse("text/cache-manifest","UTF-8", null);
            }

            return response;
        }

        /**
         * Offline, .mp4 and .3gp links play a cached copy and anything else shows an offline
         * toast; both stop loading and return false. Online, the checks run in order and the first
         * match wins. The two listed URL substrings go to openAppBrowser, then any http(s) link
         * outside isAppUrl goes to a custom tab. Only then come .mp3, video, rtsp, market, mailto
         * and tel links, so outside media links never reach those branches. Anything else gets the
         * default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            boolean isConnected = Connectivity.isConnected(getBaseContext());

            if (!isConnected) {
                if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
                    playVideoOffline(getVideoFile(url));
                    webview.stopLoading();
                } else {
                    showToast(getString(R.string.op_txt_inet_disabled));
                    webview.stopLoading();
                }
                return false;
            } else {
                if (url.contains("clickmetertracking.com/ninj") || url.contains("digital.paper.example")) {
                    // openAppBrowser finds this package name missing through isPackageInstalled
                    // and falls back to opening the URL with ACTION_VIEW.
                    openAppBrowser("com.none.none.none.elmercurio", url);

                    return true;
                } else if (((url.startsWith("http://")) || (url.startsWith("https://"))) && (!isAppUrl(url))) {
                    openinCustomTab(url);
                    return true;
                } else if (url.endsWith(".mp3"))  {
                    Intent iGetAudio = new Intent(Intent.ACTION_VIEW);
                    iGetAudio.setDataAndType(Uri.parse(url), "audio/*");
                    iGetAudio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(iGetAudio);
                    overridePendingTransition(0, 0);
                    webview.stopLoading();

                    Log.d(LOG_TAG, "MediaFile -> MP3");

                    return true;
                } else if  (url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".m3u8")) {
                    if (getVideoFile(url) != null) {
                        if (Connectivity.isConnectedMobile(getApplicationContext())) {
                            playVideoOffline(getVideoFile(url));
                        } else {
                            playVideo(url, 1);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                            playVideo(url, 2);
                        } else {
                            playVideo(url, 1);
                        }
                    }

                    return true;
                } else if(url.startsWith("rtsp://")){
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    webview.stopLoading();

                    Log.d(LOG_TAG, "RTSP - Path->" + url);

                    return true;
                } else if (url.startsWith("market:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Log.d(LOG_TAG, "Error loading Google Play Store: " + url, anfe);
                    }

                    webview.stopLoading();
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // Only the mailto recipient is copied into the send intent; subject and body
                    // parameters of the link are not used.
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL,new String[]{mt.getTo()});

                    try {
                        startActivity(Intent.createChooser(i, getResources().getText(R.string.send_mail)));
                    } catch(android.content.ActivityNotFoundException ex) {
                        Toast.makeText(getBaseContext(), getResources().getText(R.string.send_mail_ex),
                                Toast.LENGTH_SHORT).show();
                    }

                    webview.stopLoading();
                    return true;
                } else if (url.startsWith("tel")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    overridePendingTransition(0, 0);
                    webview.stopLoading();
                    return true;

                } else {
                    return super.shouldOverrideUrlLoading(webview, url);
                }
            }
        }

        /**
         * Reveals the WebView, loads a bundled no-connection page chosen by API level, shows the
         * error text and stores it as "lastError" for the report email. directExit makes the next
         * Back press finish the activity. webViewLoaded false makes onStart load the start URL
         * again instead of calling reloadEdition.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.d(LOG_TAG, "Error loading Webpage: " + description);

            unvisible();
            view.stopLoading();

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                webview.loadUrl("file:///android_asset/noconnectionold.html");
            } else {
                webview.loadUrl("file:///android_asset/noconnection.html");
            }

            Toast.makeText(getBaseContext(), description, Toast.LENGTH_LONG).show();
            mPreferences.edit().putString("lastError", description).commit();

            directExit = true;
            webViewLoaded = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Marks the WebView as loaded, which enables the connectivity receiver's script calls and
         * the reloadEdition call in onStart.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d(LOG_TAG, "Loaded URL -> " + view.getUrl());
            Log.d(LOG_TAG, "Status -> " + LinkfromWebview);

            enableDebug();
            webViewLoaded = true;
        }
    }

    private void enableDebug() {
    }

    /**
     * Each quota request is granted twice the size asked: 5 MB needed for the app cache is granted
     * as 10 MB, and a 3 MB database estimate as 6 MB. At 100 % progress it asks the page for its
     * share link and frees memory. Every progress value moves the splash progress bar.
     */
    private class MERWebChromeClient extends WebChromeClient {
        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)  {
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            if (progress == 100) {
                webview.execJS("javascript:getShareLink();");
                webview.freeMemory();
            }
            mProgress.setProgress(progress);
        }
    }

    /**
     * Methods the page calls through window.Android. They run on a WebView background thread, so
     * the ones that touch the WebView or views post their work with runOnUiThread; the others only
     * read or write fields and preferences.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Stores the link the page wants shared, read later by onShareClick and returned by
         * getShareLink.
         */
        @JavascriptInterface
        public void sendToAndroid(String text) {
            LinkfromWebview = text;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(getBaseContext(), toast, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public boolean isWifi() {
            return Connectivity.isConnectedWifi(getBaseContext());
        }

        @JavascriptInterface
        public boolean isConnectedMobile() {
            return Connectivity.isConnectedMobile(getBaseContext());
        }

        /**
         * Lets the page check for a cached copy of a video, using the same lookup as offline
         * playback.
         */
        @JavascriptInterface
        public boolean isVideoAvailableOffline(String Path) {
            return getVideoFile(Path) != null;
        }

        @JavascriptInterface
        public boolean isCached() {
            return cacheLoaded;
        }

        @JavascriptInterface
        public void stopLoading() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webview.stopLoading();
                }
            });
        }

        @JavascriptInterface
        public void disableCache() {
            Log.d(LOG_TAG, "disableCache() called");

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    disableAppCache();
                }
            });
        }

        /**
         * Stops shouldInterceptRequest from stubbing manifest requests, e.g. after
         * disableAppCache's reload on older API levels.
         */
        @JavascriptInterface
        public void disableIntercept() {
            interceptManifest = false;
        }

        /**
         * Marks the offline edition as stored: saves the preference and clears loadingCache, so
         * the download menu item and exitApp stop treating a download as running.
         */
        @JavascriptInterface
        public void enableCache() {
            mPreferences.edit().putBoolean("cacheLoaded", true).commit();

            loadingCache = false;
            cacheLoaded = true;

            Log.d(LOG_TAG, "enableCache -> " + cacheLoaded);
        }

        @JavascriptInterface
        public void exitAndroidApp(){
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    exitApp();
                }
            });
        }

        /**
         * Runs the page's own preloadAll(true) on the UI thread, where evaluating script has to
         * happen.
         */
        @JavascriptInterface
        public void preloadAll(){
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webview.execJS("javascript:preloadAll(true);");
                }
            });
        }

        @JavascriptInterface
        public void hideLoader() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    unvisible();
                }
            });
        }

        /**
         * Returns the preference-based URL; the call also overwrites urlMER.
         */
        @JavascriptInterface
        public String getURL(){
            return getURLfromPreferences();
        }
    }

    /**
     * Closes at once when the offline edition is stored or there is no connection. While a
     * download runs it only shows a toast and stays open. Otherwise it asks, and only the Yes
     * button finishes the activity.
     */
    private void exitApp() {
        Log.d(LOG_TAG, "exitApp() called");

        if (cacheLoaded || !Connectivity.isConnected(getBaseContext())) {
            finish();
        } else {

            if (loadingCache) {
                Toast.makeText(getBaseContext(), getString(R.string.op_txt_cache_loading), Toast.LENGTH_LONG).show();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.op_txt_exit)).setCancelable(false)
                        .setPositiveButton(getString(R.string.op_txt_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.op_txt_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * resetWebview clears the page's localStorage and the WebView cache, and needs webview to be
     * set. resetPages deletes the three WebView database files, prunes cache files with a 0-day
     * age, which removes those modified before now, and stores "resetCache" true. The next start
     * URL built from preferences then carries resetCache=true.
     */
    private void clearAll(boolean resetWebview, boolean resetPages) {

        Log.d(LOG_TAG, "clearAll() called");

        if (resetWebview) {
            webview.execJS("javascript:localStorage.clear();");
            webview.clearCache(true);
        }

        if (resetPages) {
            try {
                deleteDatabase("webview.db");
                deleteDatabase("webviewCache.db");
                deleteDatabase("ApplicationCache.db");

                Log.d(LOG_TAG, "Cleared webView Databses");
            } catch (Exception ex) {
                Log.d(LOG_TAG, String.format("Failed to delete db's, error %s", ex.getMessage()));
            }

            clearCache(getBaseContext(), 0);
            mPreferences.edit().putBoolean("resetCache", true).commit();
        }
    }

    /**
     * Needs a connection. With the offline edition stored, a reload drops it through
     * disableAppCache. Otherwise, off the slider, local storage and cache are cleared and the
     * current page reloads. On the slider, the WebView databases and cache files are deleted and
     * the start URL reloads.
     */
    private void reloadWebview() {

        Log.d(LOG_TAG, "reloadWebview() called");
        boolean isConnected = Connectivity.isConnected(this);

        if (isConnected) {

            if (cacheLoaded) {
                disableAppCache();

            } else {
                if (!inSlider()) {
                    clearAll(true,false);
                    webview.execJS("javascript:localStorage.clear();");
                    webview.clearCache(true);
                    webview.reload();
                } else {
                    clearAll(false,true);
                    webview.loadUrl(urlMER);
                }
            }
        } else {
            showToast(getString(R.string.op_txt_inet_disabled));
        }
    }

    /**
     * Chooses the folder by API level: from 19 the app_webview folder beside the files directory,
     * before that the cache directory. Days 0 deletes whatever was modified before now; Days 1
     * deletes what is older than 24 hours.
     */
    private static void clearCache(Context context, int Days) {
        Log.d(LOG_TAG, "clearCache() called");
        int numDeletedFiles;

        Log.d(LOG_TAG, String.format(
                "Starting cache prune, deleting files older than %d days", Days));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String cachePath = context.getFilesDir().getAbsolutePath()
                    + "/app_webview/";
            cachePath = cachePath.replace("/files", "");

            File cacheFiles = new File(cachePath);
            numDeletedFiles = clearCacheFolder(cacheFiles, Days);

        } else {
            numDeletedFiles = clearCacheFolder(context.getCacheDir(), Days);
        }

        Log.d(LOG_TAG, String.format("Cache pruning completed, %d files deleted",
                numDeletedFiles));
    }

    /**
     * Recurses into sub-folders first, then deletes each child older than numDays days, counting
     * only successful deletes. A folder goes only if its contents went first, since File.delete
     * fails on a non-empty directory. Example: numDays 1 puts the cutoff 86,400,000 ms before now.
     * An exception ends the walk of that folder and returns the count so far.
     */
    private static int clearCacheFolder(File dir, int numDays) {

        int deletedFiles = 0;
        Log.d(LOG_TAG, "Path to clear -> " + dir.toString());

        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {

                    if (child.isDirectory()) {
                        Log.d(LOG_TAG, child.getName());
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    if (child.lastModified() < new Date().getTime() - numDays
                            * DateUtils.DAY_IN_MILLIS) {

                        Log.d(LOG_TAG, child.getName());
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }

            } catch (Exception ex) {
                Log.d(LOG_TAG, String.format(
                        "Failed to clean the cache, error %s", ex.getMessage()));
            }
        }

        return deletedFiles;
    }

    /**
     * Formats the active network as type and detailed state, e.g. "WIFI - CONNECTED", for the
     * report email.
     */
    private String getNetworkInfo() {
        NetworkInfo i = Connectivity.getNetworkInfo(getBaseContext());
        String Type = i.getTypeName();
        String Details = i.getDetailedState().toString();
        return Type + " - " + Details;
    }

    /**
     * Returns the installed versionName, used in the report email.
     */
    private String getAppVersion() {
        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return pInfo.versionName;

    }

    /**
     * Falls back to a fixed Spanish text when no load error has been stored.
     */
    private String getLastError() {
        String LastError = mPreferences.getString("lastError", null);

        if (LastError == null) {
            LastError = "No existen errores";
        }

        return LastError;
    }

    /**
     * Avoids repeating the maker: a model that starts with the maker name is used alone, else the
     * maker is put in front. Example: maker "abc" with model "abc 9" gives "Abc 9"; with model
     * "Z1" it gives "Abc Z1".
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character. Null or empty input gives "", and a string already
     * starting upper-case is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * The package lookup is the test: NameNotFoundException means not installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the installed app's launch activity; otherwise opens the fallback URL with
     * ACTION_VIEW, which may be a store listing or a web page. Both paths show the same toast when
     * starting fails.
     */
    private void openAppBrowser(String packagename, String url) {
        boolean appInstalled = isPackageInstalled(packagename, getBaseContext());

        if (appInstalled) {

            try {

                Intent launchIntent = getPackageManager()
                        .getLaunchIntentForPackage(packagename);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(launchIntent);

            } catch (Exception ex) {

                Log.d(LOG_TAG, "Error Loading Intent");
                Toast.makeText(getBaseContext(),
                        getString(R.string.op_txt_app_intent), Toast.LENGTH_LONG)
                        .show();
            }

        } else {

            try {

                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                viewIntent.setData(Uri.parse(url));
                overridePendingTransition(0, 0);
                startActivity(viewIntent);

            } catch (Exception e) {

                Log.d(LOG_TAG, "Error Loading Intent");
                Toast.makeText(getBaseContext(),
                        getString(R.string.op_txt_app_intent), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * True when the current URL, lower-cased, contains "homeslide" or "slider2/". The paths set
     * for SERVER 1 and 2 contain HomeSlide.aspx, so their start page counts. A null URL or a
     * failure gives false.
     */
    @SuppressLint("DefaultLocale")
    private boolean inSlider() {
        boolean inSlider = false;

        try {
            if (webview.getUrl() != null) {
                if (webview.getUrl().toLowerCase().contains("homeslide")
                        || webview.getUrl().toLowerCase().contains("slider2/")) {
                    inSlider = true;
                }
            }
        } catch (Exception ex) {
            Log.d(LOG_TAG, "Error in inSlider() - Error " + ex);
        }

        return inSlider;
    }

    /**
     * Cancels every notification this app has posted.
     */
    public void clearNotifications() {
        NotificationManager notif = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notif.cancelAll();
    }

    /**
     * Replaces the up indicator with a transparent image: on API 11 and lower by finding the
     * system "up" view by resource name, on newer levels through the support action bar.
     */
    private void setHomeIconButton(boolean enable) {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
            int up_id = Resources.getSystem().getIdentifier("up", "id", "android");

            if (up_id > 0) {
                ImageView up = (ImageView) findViewById(up_id);
                up.setImageResource(R.drawable.transparent_px);
            }

        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.transparent_px);
        }
    }

    /**
     * On a visible slider page the link comes from the page later, through sendToAndroid, so the
     * value returned at once may still be the previous one. Elsewhere the link is the current
     * WebView URL.
     */
    private String getShareLink(){

        if (inSlider() && webview.isShown()) {
            webview.execJS("javascript:getShareLink();");
        } else {
            LinkfromWebview = webview.getUrl();
        }

        return LinkfromWebview;
    }

    /**
     * Fetches remote config with a cache expiration of 0 seconds, activates it and compares
     * "android_version" with this build's versionCode. When the remote value is higher, a
     * non-cancelable dialog offers the store listing: Yes opens it and finishes the activity, No
     * closes the dialog. A failed fetch is only logged.
     */
    private void checkNewVersion() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        long cacheExpiration = 0;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();

                            int RemoteVersion = (int) mFirebaseRemoteConfig.getLong("android_version");

                            if (currentVersion < RemoteVersion) {
                                Log.e(LOG_TAG, "Update Needed!");
                                builder.setIcon(android.R.drawable.ic_menu_upload);
                                builder.setTitle(R.string.op_txt_new_version_title);
                                builder.setMessage(getString(R.string.op_txt_new_version)).setCancelable(false)
                                        .setPositiveButton(getString(R.string.op_txt_yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                marketIntent.setData(Uri.parse("market://details?id=com.gallevia.elmercurio.com"));
                                                overridePendingTransition(0, 0);
                                                startActivity(marketIntent);
                                                finish();
                                            }
                                        }).setNegativeButton(getString(R.string.op_txt_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alert = builder.create();
                                alert.show();

                            } else {
                                Log.e(LOG_TAG, "No Update Needed!");
                            }
                        } else {
                            Log.e(LOG_TAG, "Version request failed.");
                        }
                    }
                });
    }

    /** Badges */

    public static void setBadge(Context context, int count) {
        // Sets the launcher icon badge count through ShortcutBadger; onCreate passes 0 each time
        // the app opens.
        ShortcutBadger.with(context).count(count);
    }

    /**
     * Reports whether the activity is between onResume and onPause.
     */
    public static boolean isInForeground() {
        return mIsInForegroundMode;
    }
}
