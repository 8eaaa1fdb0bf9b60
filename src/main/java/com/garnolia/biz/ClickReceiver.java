/*
 * Reacts to the click broadcast for a notification button by finding the DownloderService task
 * with the given id and acting on its state. States 6 and 5 switch to each other, rewriting the
 * button label and the notification flags. State 7 cancels the notification, opens the package
 * installer for the downloaded file and drops the task. State 9 deletes any partial file and
 * restarts the download under the same id.
 */
package com.garnolia.biz;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

import qi.ming.zi.R;

class ClickReceiver extends BroadcastReceiver {
		final DownloderService service;
		ClickReceiver(DownloderService service) {
			this.service = service;
		}
		/**
		 * These fields persist between broadcasts, but each onReceive overwrites them before use.
		 */
		private int taskId;
		private Notification notification;
		@Override
		public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.qixiao.biz.DownloderService.click")){
					taskId = intent.getIntExtra("taskID", 0);
					System.out.println("任务ID为"+taskId+"中的按钮被点击");
					// The copy lets the state 7 and state 9 branches remove the task without
					// breaking this iteration.
					Iterator<ApkDownloadTask> ite = new ArrayList<ApkDownloadTask>(service.taskList).iterator();
					while (ite.hasNext()) {
						ApkDownloadTask task = ite.next();
						if(task.getTaskId() == taskId){
							notification = task.getNotification();
							if(task.getState() == 6){
								//暂停下载
								task.setState(5);
								notification.contentView.setTextViewText(R.id.notifi_button, "继续");
								// Assigning FLAG_AUTO_CANCEL replaces all earlier flags, so the
								// paused notification can be dismissed. On resume, FLAG_NO_CLEAR
								// makes it unclearable again.
								notification.flags = Notification.FLAG_AUTO_CANCEL;
								service.notificationManager.notify(taskId, notification);
							}else if(task.getState() == 5){
								//继续下载
								task.setState(6);
								notification.contentView.setTextViewText(R.id.notifi_button, "暂停");
								notification.flags = Notification.FLAG_NO_CLEAR;
								service.notificationManager.notify(taskId, notification);
							}else if(task.getState() == 7){
//								点击安装
								service.notificationManager.cancel(taskId);
								Intent installIntent = new Intent();
								installIntent.setAction(Intent.ACTION_VIEW);
								installIntent.addCategory(Intent.CATEGORY_DEFAULT);
								installIntent.setDataAndType(Uri.fromFile(task.getApkFile()), "application/vnd.android.package-archive");
								installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								service.startActivity(installIntent);
								service.taskList.remove(task);
								System.out.println("taskList size "+service.taskList.size());
								if(service.taskList.size() == 0){
									service.stopSelf();
								}
								service.collapseStatusBar();
						}else if(task.getState() == 9){
//								重新下载
								if(task.getApkFile().exists()){
									task.getApkFile().delete();
								}
								// startTask adds the new task with the same id before the old one
								// is removed. The list therefore never empties here, and the
								// service keeps running.
								service.startTask(taskId, task.getApkUrl());
								service.taskList.remove(task);
								System.out.println("taskList size "+service.taskList.size());
						}
					 }
					}
				}
			}
		}
