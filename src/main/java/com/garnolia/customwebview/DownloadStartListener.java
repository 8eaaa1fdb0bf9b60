/*
 * Forwards a WebView download request to MainActivity's handler as message code 20, carrying only
 * the URL under the key "url". The user agent, content disposition, MIME type and length are
 * dropped, and MainHandler decides whether to start or confirm the download.
 */
package com.garnolia.customwebview;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.DownloadListener;

import com.garnolia.guijj.MainActivity;

/**
 * 下载监听类
 * 功能：将下载请求的地址发送给主界面处理
 */
public class DownloadStartListener implements DownloadListener {
    private Context context;

    public DownloadStartListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        Message msg = new Message();
        // MainHandler's case 20 reads the URL back from this bundle under the same key.
        msg.what = 20;
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);
        System.out.println("请求下载");
        MainActivity.handler.sendMessage(msg);

    }

}
