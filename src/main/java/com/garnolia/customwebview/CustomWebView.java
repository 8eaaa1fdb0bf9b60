/*
 * A WebView that sets itself up when it is built: both constructors store the context and call
 * initWebView, which applies the settings, turns off the overscroll glow and attaches a chrome
 * client, a page client and a download listener, each given the same context. Those three
 * listeners post progress, page start and finish, and download requests as messages to
 * MainActivity's static handler, so that handler must exist before any load reports back.
 */
package com.garnolia.customwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 自定义WebView
 */
public class CustomWebView extends WebView {

    /**
     * Kept only to pass to the listeners created in initWebView.
     */
    private Context context;

    public CustomWebView(Context context) {
        super(context);
        this.context = context;
        this.initWebView();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        this.initWebView();
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        // 获取Webview的setting
        this.configureSettings();

        // 去掉滚动到尽头后的阴影效果
        this.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // 设置相关监听器
        this.setWebChromeClient(new ProgressChromeClient(context));
        this.setWebViewClient(new PageLoadClient(context));
        this.setDownloadListener(new DownloadStartListener(context));

    }

    /**
     * JavaScript may open windows by itself and multiple windows are supported, so window requests
     * reach ProgressChromeClient.onCreateWindow. Cached content is used whenever present, and the
     * network is used only when nothing is cached.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setUseWideViewPort(false);
        settings.setSupportMultipleWindows(true);

    }

    /**
     * 清空网页浏览缓存
     */
    public void clearWebCache() {
        // Passing true removes the cached files on disk as well as the in-memory cache.
        super.clearCache(true);
    }

    /**
     * 清空浏览器缓存并重新加载页面
     */
    public void clearCacheAndReload() {
        // The cache is cleared first so the reload fetches from the network instead of being
        // served again by the cache-first mode.
        this.clearWebCache();
        this.reload();
    }

}
