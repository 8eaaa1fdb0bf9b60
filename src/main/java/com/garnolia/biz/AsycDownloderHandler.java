/*
 * Turns integer codes in Message.arg1, posted by AsycDownloder and DownloadTask, into long toasts
 * on the service context: 1 for a timed-out download, 2 for a failed connection and 3 for an
 * existing file.
 */
package com.garnolia.biz;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AsycDownloderHandler extends Handler {
		final AsycDownloder service;

		AsycDownloderHandler(AsycDownloder service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 2) {
				Toast.makeText(service, "连接失败", Toast.LENGTH_LONG).show();
			}else if (msg.arg1 == 3) {
				Toast.makeText(service, "已经存在", Toast.LENGTH_LONG).show();
			}else if(msg.arg1 == 1){
				Toast.makeText(service, "链接超时,文件下载失败", Toast.LENGTH_LONG).show();
			}else if(msg.arg1 == 3){
				Toast.makeText(service, "任务已经存在", Toast.LENGTH_LONG).show();
			}
		}

	}
