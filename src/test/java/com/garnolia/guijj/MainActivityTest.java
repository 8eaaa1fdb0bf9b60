/*
 * Checks MainActivity's web shell under Robolectric: the first page load, the splash giving way to
 * the web view as progress rises, the progress bar, link handling, popup windows, the offline
 * error page with its refresh, and the menu and back key. The tests take the web view's chrome and
 * view clients from ShadowWebView and call their callbacks directly. They idle the main looper
 * after each callback, so posted UI work runs before the assertions. Network state is set through
 * the ConnectivityManager shadow before the activity opens.
 */
package com.garnolia.guijj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnolia.Served;
import com.garnolia.customwebview.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import qi.ming.zi.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadsHomeBehindSplashAndSwapsInMainViewOnceWithWifiCheck() throws Exception {
        Served.start();
        Served.putUpdate(2);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, together with update.xml at version 2, is the setting under
        // which the one dialog awaited below appears.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = MainScreen.open(true);
        CustomWebView web = activity.webView;
        ShadowWebView shadow = shadowOf(web);
        // Online, the cache is cleared and the home page from R.string.homepage is loaded.
        assertEquals(activity.getString(R.string.homepage), shadow.getLastLoadedUrl());
        assertTrue(shadow.wasClearCacheCalled());
        // Until progress rises, the web view is not yet in the layout under its id.
        assertNull(activity.findViewById(R.id.mywebview));

        WebChromeClient chrome = shadow.getWebChromeClient();
        // Progress 30 only moves the bar, while 60 swaps the web view in, so the swap threshold
        // lies above 30 and at or below 60.
        chrome.onProgressChanged(web, 30);
        Served.idle();
        assertEquals(30, activity.progressBar.getProgress());
        assertNull(activity.findViewById(R.id.mywebview));
        chrome.onProgressChanged(web, 60);
        Served.idle();
        assertSame(web, activity.findViewById(R.id.mywebview));
        Served.await(() -> ShadowDialog.getShownDialogs().size() == 1);
        // Progress 80 after the swap must not add a second dialog, even after a second's wait, so
        // the swap and its dialog happen once.
        chrome.onProgressChanged(web, 80);
        Thread.sleep(1000);
        Served.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(web, "http://m.portal.example/", null);
        Served.idle();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onPageFinished(web, "http://m.portal.example/");
        Served.idle();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // An http link is loaded in this web view and reported as handled. A file: address into
        // the app's private data is also reported as handled, but it is not loaded, so the last
        // URL stays the news page.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://m.portal.example/news"));
        assertEquals("http://m.portal.example/news", shadow.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///data/data/qi.ming.zi/shared_prefs/miyucun.xml"));
        assertEquals("http://m.portal.example/news", shadow.getLastLoadedUrl());

        WebView.WebViewTransport transport = web.new WebViewTransport();
        // A new-window request must return true and put a new web view in the transport that
        // shares the same chrome client.
        assertTrue(chrome.onCreateWindow(web, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertNotNull(transport.getWebView());
        assertSame(chrome, shadowOf(transport.getWebView()).getWebChromeClient());

        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // ActivityController.configurationChange recreates the activity unless the manifest's
        // configChanges cover the change, so assertSame shows that the activity handles rotation
        // itself.
        assertSame(turned.get(), turned.configurationChange(landscape).get());
        turned.get().finish();
    }

    @Test
    public void offlineLoadErrorShowsBundledPageAndRefreshRetriesFailedAddressOnce() throws Exception {
        MainActivity activity = MainScreen.open(false);
        CustomWebView web = activity.webView;
        ShadowWebView shadow = shadowOf(web);
        assertEquals("没有可用的网络", ShadowToast.getTextOfLatestToast());
        // Offline, a toast is shown and the cache is not cleared.
        assertFalse(shadow.wasClearCacheCalled());

        shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "failed",
                "http://m.portal.example/news");
        // A load error swaps in the bundled error page.
        assertEquals("file:///android_asset/error.html", shadow.getLastLoadedUrl());
        assertTrue(activity.getAssets().open("error.html").available() > 0);

        assertTrue(MainScreen.clickMenu(activity, R.id.refresh));
        assertEquals("http://m.portal.example/news", shadow.getLastLoadedUrl());
        // The first refresh loads the remembered failed address with no reload. The second is a
        // plain reload (count 1) with the cache cleared, so the failed address is retried only
        // once.
        assertEquals(0, shadow.getReloadInvocations());
        MainScreen.clickMenu(activity, R.id.refresh);
        assertEquals(1, shadow.getReloadInvocations());
        assertTrue(shadow.wasClearCacheCalled());
    }

    @Test
    public void menuClearsCacheAndExitsAndBackWalksHistoryThenAsksTwice() {
        MainActivity activity = MainScreen.open(false);
        ShadowWebView shadow = shadowOf(activity.webView);
        assertTrue(MainScreen.clickMenu(activity, R.id.action_settings));
        assertTrue(shadow.wasClearCacheCalled());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadow.setCanGoBack(true);
        // With history, back walks the web view back instead of leaving.
        activity.dispatchKeyEvent(back);
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        activity.dispatchKeyEvent(back);
        // Without history, the first back only shows a toast; the second finishes the activity.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());

        // A fresh activity is opened for the exit menu item, because the first one is already
        // finishing.
        MainActivity other = MainScreen.open(false);
        MainScreen.clickMenu(other, R.id.exit);
        assertTrue(other.isFinishing());
    }
}
