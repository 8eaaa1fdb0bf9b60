/*
 * Runs many ApkDownloadTask downloads at once and keeps them in taskList. ClickReceiver and
 * ClearReceiver read and edit that list when notification buttons broadcast the click and clear
 * actions. onCreate registers both receivers and creates the list before any start request, and
 * onDestroy unregisters them. The receivers stop the service once the list is empty.
 */
package com.garnolia.biz;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class DownloderService extends Service {
		NotificationManager notificationManager;
		Handler handler = new DownloderServiceHandler(this);
		List taskList;
		/**
		 * Reaches the hidden StatusBarManager through reflection, calling collapse on API 16 and
		 * below and collapsePanels above. Any failure, such as a missing method or a denied call,
		 * is only printed.
		 */
		final void collapseStatusBar() {
			int sdkVersion = Build.VERSION.SDK_INT;
			try {
				Object service = getSystemService("statusbar");
				Class<?> statusbarManager = Class
						.forName("android.app.StatusBarManager");
				if (service != null) {
					Method statusBarPanel = null;
					if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN) {
						statusBarPanel = statusbarManager.getMethod("collapse");
					} else {
						statusBarPanel = statusbarManager
								.getMethod("collapsePanels");
					}
					statusBarPanel.setAccessible(true);
					statusBarPanel.invoke(service);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		BroadcastReceiver clickReceiver = new ClickReceiver(this);
		BroadcastReceiver clearReceiver = new ClearReceiver(this);

		void startTask(int taskid, String url) {
			ApkDownloadTask task = new ApkDownloadTask(this,taskid);
			// A new cached pool per call runs this task alongside the others instead of on
			// AsyncTask's shared serial executor.
			task.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{url});
			taskList.add(task);
			System.out.println("add taskList size "+taskList.size());
		}

		public String getFileName(String url) {
			return url.substring(url.lastIndexOf("/") + 1, url.length());
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			IntentFilter clickFilter = new IntentFilter();
			clickFilter.addAction("com.qixiao.biz.DownloderService.click");
			registerReceiver(clickReceiver, clickFilter);
			IntentFilter clearFilter = new IntentFilter();
			clearFilter.addAction("com.qixiao.biz.DownloderService.clear");
			registerReceiver(clearReceiver, clearFilter);
			System.out.println("请求下载,启动服务");
			taskList = new ArrayList();
			super.onCreate();
		}

		@Override
		public void onDestroy() {
			unregisterReceiver(clickReceiver);
			unregisterReceiver(clearReceiver);
			System.out.println("AsycDownloder onDestroy");
			super.onDestroy();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// The int cast keeps only the low 32 bits of the time, so the id can be negative.
			// Adding startId separates requests made in the same millisecond.
			int taskid =(int)System.currentTimeMillis()+ startId;
			String url = intent == null ? null : intent.getStringExtra("url");
			System.out.println("请求下载"+url);
			if(url == null ){
				return super.onStartCommand(intent, flags, startId);
			}else{
				startTask(taskid, url);
			}
			return super.onStartCommand(intent, flags, startId);
		}

	}
