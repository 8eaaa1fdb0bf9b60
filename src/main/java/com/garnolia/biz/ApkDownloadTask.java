/*
 * Downloads one file over HTTP into external storage on a background thread while keeping a
 * notification, identified by taskId, in step with its progress. onPreExecute builds the
 * notification and sets state 6. doInBackground hands the URL to downloadFile, which streams
 * chunks to disk and publishes byte counts that updateProgress renders on the UI thread.
 * onPostExecute passes the result to handleResult, which sets state 7 or 9 and rewrites the
 * notification. Other code steers the loop through setRunning, which stops it, and setState, where
 * state 5 holds it in a wait loop.
 */
package com.garnolia.biz;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import qi.ming.zi.R;

/**
 * Raw AsyncTask, so every parameter, progress value and result is an Object; the overrides below
 * cast them to String[], Integer[] and Boolean before calling the typed methods.
 */
class ApkDownloadTask extends AsyncTask
{

    /**
     * taskId is also the notification id and the click PendingIntent request code, so concurrent
     * tasks need distinct ids; running starts true, so the loop runs until setRunning(false).
     */
    public ApkDownloadTask(DownloderService service, int taskId)
    {
        super();
        this.service = service;
        randomAccessFile = null;
        this.taskId = taskId;
        downloadedBytes = 0;
        running = true;
        System.out.println("taskID    " + this.taskId);
    }

    /**
     * Opens a separate connection only to read the length header; HttpURLConnection returns -1
     * when the length is unknown.
     */
    private int fetchContentLength(String urlString)
        throws IOException
    {
        return ((HttpURLConnection)new URL(urlString).openConnection()).getContentLength();
    }

    /**
     * Converts bytes to megabytes rounded to two decimals, e.g. 1,234,567 / 1,048,576 = 1.1774,
     * times 100 rounds to 118, giving 1.18.
     */
    private float getSizeInMb(int bytes)
    {
        return Math.round((float)((float)bytes / 1024D / 1024D) * 100F) / 100F;
    }

    protected Boolean downloadFile(String... urls)
    {
        boolean success = true;
        apkUrl = urls[0];
        // RandomAccessFile in rw mode does not truncate, so an existing file of the same name is
        // overwritten from the seek offset onward and keeps any longer tail.
        apkFile = new File(Environment.getExternalStorageDirectory(), service.getFileName(apkUrl));
        try
        {
            downloadUrl = new URL(apkUrl);
            connection = (HttpURLConnection)downloadUrl.openConnection();
            connection.setAllowUserInteraction(true);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("User-Agent", "NetFox");
            // The Range start and the seek below use the same downloadedBytes, keeping file
            // offsets aligned with the bytes the server returns.
            connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
            inputStream = connection.getInputStream();
            randomAccessFile = new RandomAccessFile(apkFile, "rw");
            fileSize = fetchContentLength(apkUrl);
            randomAccessFile.seek(downloadedBytes);
            // getResponseCode gives -1 when the reply is not valid HTTP; that path sends arg1 2 to
            // the service handler and reports failure.
            if(connection.getResponseCode() != -1)
            {
                System.out.println("file Size  " + fileSize);
                // Reads up to 102,400 bytes at a time and sleeps 700 ms after each write, so
                // throughput stays under about 146 KB per second.
                byte buffer[] = new byte[102400];
                while(true)
                {
                    int read = inputStream.read(buffer);
                    if(read == -1)
                        break;
                    randomAccessFile.write(buffer, 0, read);
                    downloadedBytes += read;
                    Thread.sleep(700L);
                    // The stop check comes after the write and the count update, so the last chunk
                    // read is kept on disk but never published.
                    if(!running)
                    {
                        System.out.println("stop task");
                        break;
                    }
                    publishProgress(new Integer[] {downloadedBytes});
                    // wait while the state is 5, checking every second whether the task was stopped
                    while(getState() == 5)
                    {
                        try
                        {
                            Thread.sleep(1000L);
                            if(!running)
                            {
                                System.out.println("stop sleep");
                                // This break leaves only the wait loop; the outer loop then reads
                                // and writes one more chunk before its own running check ends the
                                // download.
                                break;
                            }
                        }
                        catch(InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            } else
            {
                Message message = new Message();
                message.arg1 = 2;
                service.handler.sendMessage(message);
                success = false;
            }
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
            success = false;
        }
        catch(ProtocolException e)
        {
            e.printStackTrace();
            success = false;
        }
        catch(IOException e)
        {
            // Any IOException, including a connect timeout past 5000 ms, sends arg1 1 to the
            // service handler.
            Message message = new Message();
            message.arg1 = 1;
            service.handler.sendMessage(message);
            e.printStackTrace();
            success = false;
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Each resource is null-checked because an exception can end the try before it is
            // opened; close failures are only logged.
            if(randomAccessFile != null)
            {
                try
                {
                    randomAccessFile.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(connection != null)
            {
                connection.disconnect();
            }
        }
        return Boolean.valueOf(success);
    }

    public Notification getNotification()
    {
        return notification;
    }

    public File getApkFile()
    {
        return apkFile;
    }

    public String getApkUrl()
    {
        return apkUrl;
    }

    public int getState()
    {
        return state;
    }

    public int getTaskId()
    {
        return taskId;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return downloadFile((String[])params);
    }

    protected void handleResult(Boolean success)
    {
        if(success.booleanValue())
        {
            // A successful result after setRunning(false) leaves the state and the notification
            // untouched.
            if(running)
            {
                state = 7;
                notification.contentView.setTextViewText(R.id.notifi_cur_progress, "\u4E0B\u8F7D\u5B8C\u6210\uFF0C\u70B9\u51FB\u8FDB\u884C\u5B89\u88C5");
                notification.contentView.setTextViewText(R.id.notifi_button, "\u5B89\u88C5");
                // Assigning the flags replaces the ongoing flag set in onPreExecute, so the
                // finished notification can be dismissed.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                service.notificationManager.notify(taskId, notification);
            }
        } else
        {
            // Any false result, whether from a bad response code, an I/O error or a malformed URL,
            // ends in state 9 with the error text and button label set.
            state = 9;
            notification.contentView.setTextViewText(R.id.notifi_cur_progress, "\u4E0B\u8F7D\u51FA\u9519\uFF0C\u8FDE\u63A5\u8D85\u65F6");
            notification.contentView.setTextViewText(R.id.notifi_button, "\u91CD\u8BD5");
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            service.notificationManager.notify(taskId, notification);
        }
        super.onPostExecute(success);
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleResult((Boolean)result);
    }

    @Override
    protected void onPreExecute()
    {
        builder = new NotificationCompat.Builder(service);
        remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification);
        // Set before doInBackground starts, so the loop begins outside the state-5 wait.
        state = 6;
        remoteViews.setTextViewText(R.id.notifi_button, "\u6682\u505C");
        remoteViews.setTextViewText(R.id.notifi_cur_progress, "\u5F53\u524D\u8FDB\u5EA60%");
        remoteViews.setImageViewResource(R.id.notifi_icon, R.drawable.icon);
        builder.setContent(remoteViews);
        builder.setSmallIcon(R.drawable.icon);
        builder.setOngoing(true);
        Intent clickIntent = new Intent("com.qixiao.biz.DownloderService.click");
        clickIntent.putExtra("taskID", taskId);
        // The button broadcasts the click action carrying taskID, with taskId as the request code.
        remoteViews.setOnClickPendingIntent(R.id.notifi_button, PendingIntent.getBroadcast(service, taskId, clickIntent, 0));
        notification = builder.build();
        Intent clearIntent = new Intent("com.qixiao.biz.DownloderService.clear");
        clearIntent.putExtra("taskID", taskId);
        // deleteIntent fires when the user clears the notification; it uses the clear action and
        // request code taskId + 1.
        notification.deleteIntent = PendingIntent.getBroadcast(service, taskId + 1, clearIntent, 0);
        service.notificationManager.notify(taskId, notification);
        super.onPreExecute();
    }

    protected void updateProgress(Integer... values)
    {
        notification.contentView.setTextViewText(R.id.notifi_apk_name, service.getFileName(apkUrl));
        notification.contentView.setTextViewText(R.id.notifi_file_size, "\u6587\u4EF6\u5927\u5C0F: " + getSizeInMb(fileSize) + "M");
        // Uses the live connection's length; e.g. 512,000 of 2,048,000 bytes gives 0.25, shown as
        // 25% and bar position 25.
        float fraction = values[0] / (float)connection.getContentLength();
        notification.contentView.setTextViewText(R.id.notifi_cur_progress, "\u5F53\u524D\u8FDB\u5EA6" + (int)(fraction * 100F) + "%");
        notification.contentView.setProgressBar(R.id.notifi_pb, 100, (int)(fraction * 100F), false);
        service.notificationManager.notify(taskId, notification);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        updateProgress((Integer[])values);
    }

    private File apkFile;
    private String apkUrl;
    private NotificationCompat.Builder builder;
    private HttpURLConnection connection;
    private int downloadedBytes;
    private URL downloadUrl;
    private int fileSize;
    private InputStream inputStream;
    private Notification notification;
    private RandomAccessFile randomAccessFile;
    private RemoteViews remoteViews;
    /**
     * running and state are volatile so that writes made through setRunning and setState from any
     * thread are seen by the background loop.
     */
    private volatile boolean running;
    private final DownloderService service;
    private volatile int state;
    private int taskId;


}
