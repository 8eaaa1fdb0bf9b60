/*
 * Turns result codes posted by UpdateChecker into UI: the upgrade code opens the upgrade dialog,
 * and the failure and latest-version codes each show a long toast on the checker's activity. It
 * runs on the looper of the thread that constructed it, which lets the background check reach the
 * UI.
 */
package com.garnolia.biz;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateHandler extends Handler
{
	 public void handleMessage(Message message)
	    {
	        switch(message.what)
	        {
	        case UpdateChecker.msgUpgrade:
	            updateChecker.showUpgradeDialog();
	            break;
	        case UpdateChecker.msgConnectFail:
	            Toast.makeText(updateChecker.activity, "\u8FDE\u63A5\u670D\u52A1\u5668\u5931\u8D25", Toast.LENGTH_LONG).show();
	            break;
	        case UpdateChecker.msgDownloadFail:
	            Toast.makeText(updateChecker.activity, "\u4E0B\u8F7D\u5931\u8D25", Toast.LENGTH_LONG).show();
	            break;
	        case UpdateChecker.msgServerError:
	            Toast.makeText(updateChecker.activity, "\u670D\u52A1\u5668\u51FA\u9519", Toast.LENGTH_LONG).show();
	            break;
	        case UpdateChecker.msgLatest:
	            Toast.makeText(updateChecker.activity, "\u5DF2\u7ECF\u662F\u6700\u65B0\u7684\u7248\u672C\u4E86", Toast.LENGTH_LONG).show();
	            break;
	        default:
	            // Unknown codes are ignored.
	            break;
	        }
	        super.handleMessage(message);
	    }
	final UpdateChecker updateChecker;
	UpdateHandler(UpdateChecker updateChecker)
	{
	    super();
	    this.updateChecker = updateChecker;
	}
}
