/*
 * Positive-button listener for MainHandler's already-downloaded dialog. It starts DownloderService
 * with the stored URL as the "url" extra, the same intent the no-existing-file path sends, and
 * reaches the activity through the handler's activity field.
 */
package com.garnolia.guijj;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.garnolia.biz.DownloderService;

class RedownloadClickListener implements DialogInterface.OnClickListener{

    final MainHandler handler;
    
    private final String url;
    
    RedownloadClickListener(MainHandler handler, String url){
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent down = new Intent(handler.activity, DownloderService.class);
        down.putExtra("url",url);
        Toast.makeText(handler.activity, "正添加到后台进行下载",
                Toast.LENGTH_LONG).show();
        handler.activity.startService(down);
    }

}
