/*
 * Checks a server for a newer app version and offers to download it. checkUpdate runs
 * fetchUpdateInfo on a new thread, which parses the server reply, compares versions and posts a
 * result code to the handler. The handler, created with the checker, shows the upgrade dialog or a
 * toast, and choosing upgrade calls startDownload.
 */
package com.garnolia.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;
import java.net.URL;

import com.garnolia.model.UpdateInfo;
import com.garnolia.net.AppVersionHelper;
import com.garnolia.net.UpdateInfoParser;

import qi.ming.zi.R;

public class UpdateChecker {

    private static UpdateChecker instance;

    Handler handler;
    Activity activity;
    ProgressDialog progressDialog;
    UpdateInfo updateInfo;
    private boolean autoCheck;
    
   /** 最新版本 */
   static final int msgLatest = 10;

   /** 需要更新 */
   static final int msgUpgrade = 11;

   /** 网络链接失败 */
   static final int msgConnectFail = 12;

   /** 服务器出错 */
   static final int msgServerError = 13;

   /** 下载失败 */
   static final int msgDownloadFail = 14;

    private UpdateChecker(Activity activity) {
        this.handler = new UpdateHandler(this);
        this.activity = activity;
        this.autoCheck = false;
    }

    public static UpdateChecker getInstance(Activity act) {
        if (instance == null) {
            // The activity is captured only when the instance is created; later calls return the
            // existing checker bound to the first activity until release() clears it.
            instance = new UpdateChecker(act);
        }
        return instance;
    }

    public void checkUpdate() {
        // Starts a new thread on each call, so the network access stays off the caller's thread.
        Thread updateThread = new Thread(new CheckUpdateTask(this));
        updateThread.start();
    }
    
    /*设置自启动还是手动启动*/
    
    public void setAutoCheck(boolean autoCheck)
    {
    	this.autoCheck = autoCheck;
    	System.out.println("isAutoCheck"+this.autoCheck);
    }

    /**
     * 更新服务器上获取更新信息。在子线程中执行
     */
    protected void fetchUpdateInfo() {
        String urlStr = activity.getResources().getString(R.string.apkurl);
        HttpURLConnection httpConn = null;
        // One Message carries whichever result applies; each path sends it at most once.
        Message msg = new Message();
        try {
            URL url = new URL(urlStr);
            httpConn = (HttpURLConnection) url.openConnection();
            
            // 设置http参数
            httpConn.setRequestMethod("GET");
            httpConn.setConnectTimeout(5000);
            
            // Any status other than 200 counts as a server error.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	// 访问网络成功，解析返回内容
            	updateInfo = UpdateInfoParser.parse(httpConn.getInputStream());
            	
            	// A null parse result sends no message at all.
            	if (updateInfo != null) {
                    // The server version must parse as an int; a NumberFormatException lands in
                    // the catch and is reported as a connection failure. E.g. server 12 against
                    // installed 11 posts msgUpgrade, while equal or lower falls to the
                    // latest-version branch.
                    if (Integer.parseInt(updateInfo.getVersion()) > AppVersionHelper.getVersionCode(activity)) {
	                    msg.what = msgUpgrade;
	                    handler.sendMessage(msg);
                    }else{
                    	// With autoCheck on, only the upgrade case reaches the handler; latest,
                    	// server-error and failure results stay silent.
                    	if(!autoCheck)
                    	{
                    		System.out.println("isAutoCheck"+this.autoCheck);
	                    	msg.what = msgLatest;
	                    	handler.sendMessage(msg);
                    	}
                    }
            	}
            } else {
            	if(!autoCheck)
            	{
	                msg.what = msgServerError;
                    handler.sendMessage(msg);
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(!autoCheck)
            {
                msg.what = msgConnectFail;
                handler.sendMessage(msg);
            }
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        
    }

    /**
     * 显示升级的提示框。需要在ui线程中执行
     */
    protected void showUpgradeDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle("升级提示");
    	// Relies on updateInfo being non-null, which holds when called for msgUpgrade, since that
    	// message is sent only after a non-null parse.
    	builder.setMessage(updateInfo.getDescription());
    	builder.setPositiveButton("升级", new UpgradeClickListener(this));
    	builder.setNegativeButton("取消", new CancelClickListener(this));
    	builder.create().show();
    }

    /**
     * 启动下载。需要在ui线程中执行。
     */
    final void startDownload() {
        // 创建进度条对话框
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        // 启动新的线程下载软件
        new Thread(new DownloadRunnable(this)).start();
    }

    /**
     * 释放内存
     */
    public void release() {
        // Only drops the static reference; the next getInstance then builds a fresh checker with
        // its activity.
        instance = null;
    }

}
