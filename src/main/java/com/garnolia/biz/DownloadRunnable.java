/*
 * Runs one download of the update package and hands the result to the system installer, or reports
 * failure back through the UpdateChecker it was built with. It reads the APK address, progress
 * dialog, activity and handler from that checker, so they must be set before run is called.
 */
package com.garnolia.biz;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import java.io.File;

import com.garnolia.net.FileDownloader;

class DownloadRunnable implements Runnable
{

    public void run()
    {
        // The progress dialog is passed to the downloader and dismissed whether or not the
        // download succeeded.
        File file = FileDownloader.downloadFile(checker.updateInfo.getApkUrl(), checker.progressDialog);
        checker.progressDialog.dismiss();
        // A file that does not exist after the download is treated as failure.
        if(file.exists())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            checker.activity.startActivity(intent);
        } else
        {
            // Failure is posted as msgDownloadFail to the checker's handler.
            Message message = new Message();
            message.what = UpdateChecker.msgDownloadFail;
            checker.handler.sendMessage(message);
        }
    }

    DownloadRunnable(UpdateChecker checker)
    {
        super();
        this.checker = checker;
    }

    final UpdateChecker checker;
}
