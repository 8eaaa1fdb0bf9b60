/*
 * Reports page start and finish to MainActivity's handler as codes 31 and 32, which show and hide
 * the progress bar. It answers load errors by showing a bundled error page and recording the
 * failed URL in AppConfig. The refresh menu item later reads that record and retries the failed
 * address instead of reloading the error page.
 */
package com.garnolia.customwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnolia.guijj.AppConfig;
import com.garnolia.guijj.MainActivity;

/**
 * 自定义WebViewClient
 */
public class PageLoadClient extends WebViewClient {

    private Context context;

    public PageLoadClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Message msg = Message.obtain();
        msg.what = 32;
        MainActivity.handler.sendMessage(msg);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Message msg = Message.obtain();
        msg.what = 31;
        MainActivity.handler.sendMessage(msg);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        // The asset page replaces the failed page in this view. The two flags set below let
        // MenuClickListener's refresh load failingUrl again rather than reload this error page.
        view.loadUrl("file:///android_asset/error.html");
        System.out.println("failingUrl " + failingUrl);
        
        AppConfig.setPendingUrlLoad(true);
        AppConfig.setHomeUrl(failingUrl);
    }

    /**
     * Web links stay inside this WebView; links to other schemes, such as local files, are not loaded.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        System.out.println(url);
        if (URLUtil.isNetworkUrl(url)) {
            view.loadUrl(url);
        }
        // True in both branches, so the WebView never loads the URL itself; network URLs load only
        // through the explicit loadUrl above.
        return true;
    }

}
