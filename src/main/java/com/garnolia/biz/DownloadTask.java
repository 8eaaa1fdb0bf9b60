/*
 * Downloads one URL on an AsyncTask worker thread into external storage, naming the file after the
 * URL's last path segment, and mirrors progress in a notification whose id is taskId. onPreExecute
 * creates the builder on the main thread, and download streams the body and publishes the running
 * byte total. updateProgress turns that total into a percentage, and onDownloadComplete turns the
 * notification into a tap-to-install entry. Failures go to the service's handler with arg1 2 for a
 * non-200 response or 1 for an I/O error. The success and I/O-failure paths decrement taskCount
 * and remove the URL from taskList.
 */
package com.garnolia.biz;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import qi.ming.zi.R;

class DownloadTask extends AsyncTask {
		final AsycDownloder service;
		private String url;
		private HttpURLConnection connection;
		private File outputFile;
		NotificationCompat.Builder builder;
		private int taskId;
		public DownloadTask(AsycDownloder service,int taskid) {
			this.service = service;
			this.taskId = taskid;
			System.out.println("taskID    "+this.taskId);
		}
		/**
		 * Runs off the main thread and needs builder, which onPreExecute has already created.
		 * Returns false on each reported failure; an interrupted sleep falls through to return
		 * true.
		 */
		protected Boolean download(String... params) {
			
				url=params[0];
				builder.setContentTitle(service.getFileName(url));
				service.notificationManager.notify(taskId,
						builder.build());
				outputFile = new File(Environment
						.getExternalStorageDirectory(), service.getFileName(url));
				
				try {
					connection = (HttpURLConnection) new URL(url)
							.openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(5000);
					int code = connection.getResponseCode();
					if (code == 200) {
						InputStream is = connection.getInputStream();
						FileOutputStream fos = new FileOutputStream(outputFile);
						int len = 0;
						byte[] buffer = new byte[1024];
						int total = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							total += len;
							publishProgress(new Integer[]{total});
							// Sleeping 10 ms per chunk of at most 1024 bytes caps the rate near
							// 100 chunks a second, about 100 KB/s.
							Thread.sleep(10);
						}
						fos.flush();
						fos.close();
						is.close();
					} else {
						Message msg = new Message();
						msg.arg1 = 2;
						service.handler.sendMessage(msg);						
						return false;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return false;
				} catch (ProtocolException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					Message msg = new Message();
					msg.arg1 = 1;
					service.handler.sendMessage(msg);	
					// On the I/O path the notification is removed, the counters are rolled back
					// and the partial file is deleted, so a later request for the same URL is not
					// reported as queued or existing.
					if(builder != null){
						service.notificationManager.cancel(taskId);
						service.taskCount--;
						if (service.isTaskQueued(url)) {
							service.taskList.remove(url);
						}
						outputFile.delete();
					}
					e.printStackTrace();
					return false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			return true;
		}

		protected void onDownloadComplete(Boolean download) {
			if (download){
				Intent installIntent = new Intent();
				installIntent.setAction(Intent.ACTION_VIEW);
				installIntent.addCategory(Intent.CATEGORY_DEFAULT);
				installIntent.setDataAndType(Uri.fromFile(outputFile), "application/vnd.android.package-archive");
				PendingIntent piIntent = PendingIntent.getActivity(service, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(piIntent);
				builder.setContentText("下载完成,点击进行安装").setOngoing(false);
				builder.setAutoCancel(true);
				builder.setProgress(0, 0, false);	
				service.notificationManager.notify(taskId,builder.build());
				service.taskCount--;
				if (service.isTaskQueued(url)) {
					service.taskList.remove(url);
				}
				System.out.println("taskCount  "+service.taskCount);
			}
			
		}

		protected void updateProgress(Integer... values) {

			builder.setProgress(connection.getContentLength(), values[0], false);
			// Example: 512000 bytes read of a 1024000-byte body gives 0.5, shown as 50%. When the
			// server sends no length, getContentLength returns -1 and the percentage comes out
			// negative.
			float result = values[0] / (float) connection.getContentLength();
			int downloadPercent = (int) (result * 100);
			builder.setContentText("当前的进度 " + downloadPercent + "%");
			service.notificationManager.notify(taskId,
					builder.build());
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The raw AsyncTask type makes these casts necessary. The cast holds because
			// AsycDownloder calls execute with a String[].
			return download((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDownloadComplete((Boolean)result);
		}

		@Override
		protected void onPreExecute() {
			builder = new NotificationCompat.Builder(
					service);
			builder.setContentTitle("等待下载...").setSmallIcon(R.drawable.icon)
					.setOngoing(true);
			service.notificationManager.notify(taskId,
					builder.build());
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			updateProgress((Integer[])values);
		}


	}
