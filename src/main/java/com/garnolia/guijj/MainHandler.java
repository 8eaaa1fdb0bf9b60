/*
 * Runs on the main thread and turns the integer codes posted by the WebView listeners into UI
 * changes. Code 1 updates progress and, once, reveals the main layout and may start an update
 * check; 20 starts or confirms a download; 31 and 32 show and hide the progress bar; any other
 * code is ignored. It reads and writes MainActivity's package-private fields directly.
 */
package com.garnolia.guijj;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.garnolia.biz.DownloderService;
import com.garnolia.net.NetworkUtil;

class MainHandler extends Handler {

    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 1:
            activity.progressBar.setProgress(msg.arg1);
            // The switch away from the splash happens once, on the first progress above 50: 60
            // switches, 50 does not. Setting firstLoad to false stops later page loads from
            // switching again.
            if (msg.arg1 > 50 && activity.firstLoad) {
                activity.setContentView(activity.mainView);
                NetworkUtil util = new NetworkUtil(activity);
                // The update check here runs only on Wi-Fi and only at this first switch, and it
                // sets autoCheck to true, while the menu's check sets it to false.
                if (util.isWifiConnected()){
                    activity.helper.setAutoCheck(true);
                    activity.helper.checkUpdate();                    
                }
                activity.firstLoad = false;
            }
            break;
        case 20:
            System.out.println("收到下载的信息");
            Bundle data = msg.getData();
            String url = data.getString("url");
            System.out.println("收到下载的信息"+url);
            // A download needs mounted external storage; otherwise a toast is shown and nothing is
            // started.
            if (activity.isSdCardMounted()){
                // If a file of the same name is already present, a yes/no dialog appears: yes
                // starts the download again through RedownloadClickListener, and no does nothing.
                if (activity.isDownloaded(url)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("下载提示");
                    builder.setMessage("文件正在下载或者已经下载过了，是否重新下载？");
                    builder.setPositiveButton("是",
                            new RedownloadClickListener(this, url));
                    builder.setNegativeButton("否", new CancelClickListener(this));
                    builder.create().show();
                }else{
                    // 开启下载
                    Intent down = new Intent(activity, DownloderService.class);
                    // The URL reaches DownloderService as the "url" extra, the same extra
                    // RedownloadClickListener sends.
                    down.putExtra("url",data.getString("url"));
                    Toast.makeText(activity, "正添加到后台进行下载",
                            Toast.LENGTH_LONG).show();
                    activity.startService(down);
                }
                
            }
            else{
                Toast.makeText(activity, "内存卡不存在",
                        Toast.LENGTH_LONG).show();
            }
            break;
        case 31:            
            activity.progressBar.setVisibility(View.VISIBLE);
            break;
        case 32:
            activity.progressBar.setVisibility(View.GONE);
            break;
        default:
            break;
        }

    }
}
