/*
 * Shows a long toast for failure codes posted to DownloderService's handler: 2 for a failed
 * connection and 1 for a timeout. Any other code is ignored.
 */
package com.garnolia.biz;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DownloderServiceHandler extends Handler {
		final DownloderService service;

		DownloderServiceHandler(DownloderService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 2:
				Toast.makeText(service, "连接失败", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(service, "链接超时,文件下载失败", Toast.LENGTH_LONG).show();
			}
		}

	}
