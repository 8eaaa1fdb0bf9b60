/*
 * Sends each load progress value to MainActivity's handler as code 1, which drives the progress
 * bar and the one-time switch from the splash to the main layout. It answers pop-up window
 * requests by handing back a fresh WebView.
 */
package com.garnolia.customwebview;

import android.content.Context;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garnolia.guijj.MainActivity;

/**
 * 自定义WebChromeClient，主要用于加载进度条的控制及新窗口的创建
 */
public class ProgressChromeClient extends WebChromeClient {
    private Context context;

    public ProgressChromeClient(Context context) {
        this.context = context;

    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
            Message resultMsg) {
        // The new view gets JavaScript and this same chrome client, but no WebViewClient and no
        // download listener, and it is not attached to any layout here. The transport in resultMsg
        // receives it, and sendToTarget completes the request.
        WebView newWebView = new WebView(context);
        WebSettings webSettings = newWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        newWebView.setWebChromeClient(this);
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (progress == 100) {
            System.out.println("加载完成");
        } else {
            System.out.println("progress" + progress);
        }

        // Sent for every value, including 100; MainHandler acts on values above 50 for the layout
        // switch.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = progress;
        MainActivity.handler.sendMessage(msg);

    }

}
