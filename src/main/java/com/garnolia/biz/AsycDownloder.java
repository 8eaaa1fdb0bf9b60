/*
 * Starts one background download per requested URL. If a file named after the URL's last path
 * segment already exists in external storage, or the URL is already in taskList, it only posts a
 * message with arg1 3 to its handler. Each new download gets a DownloadTask whose notification id
 * is the current millisecond time cast to int plus the start id. onCreate must run before
 * onStartCommand because it creates taskList and the notification manager.
 */
package com.garnolia.biz;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AsycDownloder extends Service {
		private String fileName;
		private String url;
		private DownloadTask downloadTask;
		static int taskCount = 0;
		NotificationManager notificationManager;
		Handler handler = new AsycDownloderHandler(this);
		List taskList;

		final boolean isTaskQueued(String url) {
			return taskList.contains(url);
		}

		private boolean fileExists(String url) {
			int index = url.lastIndexOf("/");
			File file = new File(Environment.getExternalStorageDirectory(), url
					.substring(index + 1));
			return file.exists();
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
			taskList = new ArrayList();
			super.onCreate();
		}

		@Override
		public void onDestroy() {
			System.out.println("AsycDownloder onDestroy");
			super.onDestroy();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// A null intent carries no url extra, so no download is started.
			if (intent == null) {
				return super.onStartCommand(intent, flags, startId);
			}
			url = intent.getStringExtra("url");

			if(fileExists(url)){
				Message msg = new Message();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}else if(isTaskQueued(url)){
				Message msg = new Message();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
			else{
				fileName = getFileName(url);
				downloadTask = new DownloadTask(this,(int)System.currentTimeMillis()+startId);
				downloadTask.execute(new String[]{url});
				taskCount++;
				taskList.add(url);
			}
			return super.onStartCommand(intent, flags, startId);
		}

	}
