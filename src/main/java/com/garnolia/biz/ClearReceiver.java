/*
 * Handles the clear broadcast for a DownloderService task. The matching ApkDownloadTask's
 * notification is cancelled and the task is told to stop. Its file is deleted unless the task's
 * state is 7, and the task is removed from the service's list. The service stops itself once that
 * list is empty.
 */
package com.garnolia.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

class ClearReceiver extends BroadcastReceiver {
		final DownloderService service;
		ClearReceiver(DownloderService service) {
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.qixiao.biz.DownloderService.clear")){
					int taskid = intent.getIntExtra("taskID", 0);
					// Iterating a copy lets the loop remove the task from service.taskList without
					// disturbing the iterator.
					Iterator<ApkDownloadTask> ite = new ArrayList<ApkDownloadTask>(service.taskList).iterator();
					while (ite.hasNext()) {
						ApkDownloadTask task = ite.next();
						if(task.getTaskId() == taskid){
							service.notificationManager.cancel(taskid);
							task.setRunning(false);
							//未下载完成的文件才删除
							if(task.getApkFile().exists() && task.getState() != 7){
								task.getApkFile().delete();
							}
							service.taskList.remove(task);
							System.out.println("taskList size "+service.taskList.size());
							if(service.taskList.size() == 0){
								service.stopSelf();
							}
						}
					}
				}
			}
		}
