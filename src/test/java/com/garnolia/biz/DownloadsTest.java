/*
 * Exercises the two download services and the web view's download listener under Robolectric, with
 * Served answering the app's addresses from a temp folder. DownloderService runs each request as
 * an ApkDownloadTask kept in taskList. Each task's notification content view is inflated here to
 * read its texts and press its button. Tests poll task states through Served.await, which also
 * keeps the main looper running. AsycDownloder is checked only through the notifications and
 * toasts it posts. Several tests depend on order, because taskList indices shift when tasks are
 * removed.
 */
package com.garnolia.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.garnolia.Served;
import com.garnolia.guijj.MainActivity;
import com.garnolia.guijj.MainScreen;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import qi.ming.zi.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Through the proxy, this address reaches the file game.apk in Served's folder.
     */
    private static final String URL = "http://m.portal.example/game.apk";

    private static void request(DownloadListener listener) {
        // Only the URL and MIME type vary in meaning here. idle then delivers whatever the
        // listener posts to the main looper, such as toasts, dialogs and started services.
        listener.onDownloadStart(URL, "", "", "application/vnd.android.package-archive", 1);
        Served.idle();
    }

    private static Intent withUrl(String url) {
        // Both services read the download address from the "url" extra.
        return new Intent().putExtra("url", url);
    }

    /**
     * Every byte is 'x', so the size alone controls the download and the saved file can be
     * compared byte for byte.
     */
    private static byte[] body(int size) {
        byte[] body = new byte[size];
        Arrays.fill(body, (byte) 'x');
        return body;
    }

    /**
     * Restarts the server on a fresh folder, then creates the service and delivers one start
     * command with startId 1 for URL.
     */
    private static ServiceController<DownloderService> download(byte[] body) throws Exception {
        Served.start();
        Served.put("game.apk", body);
        return Robolectric.buildService(DownloderService.class, withUrl(URL)).create().startCommand(0, 1);
    }

    private static String text(ApkDownloadTask task, int id) {
        // apply inflates a real view tree from the notification's RemoteViews, so the returned
        // text is what the notification shows at the moment of the call.
        View view = task.getNotification().contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadRequestChecksStorageThenAsksBeforeDownloadingAgain() throws Exception {
        MainActivity activity = MainScreen.open(true);
        DownloadListener listener = shadowOf(MainScreen.webView(activity)).getDownloadListener();
        // The shadow sets what Environment.getExternalStorageState reports to the listener.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        request(listener);
        assertEquals("内存卡不存在", ShadowToast.getTextOfLatestToast());
        // With no card, the listener must show the toast and start no service.
        assertNull(shadowOf(activity).getNextStartedService());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        request(listener);
        assertEquals("正添加到后台进行下载", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DownloderService.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getStringExtra("url"));

        // An existing game.apk in the external storage root makes the listener ask with a dialog
        // instead of starting the service right away.
        new File(Environment.getExternalStorageDirectory(), "game.apk").createNewFile();
        request(listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载提示", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Served.idle();
        // The earlier started-service intent was already consumed above, so null here means the
        // negative button started nothing new.
        assertNull(shadowOf(activity).getNextStartedService());
        request(listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Served.idle();
        assertEquals(URL, shadowOf(activity).getNextStartedService().getStringExtra("url"));
    }

    @Test
    public void serviceDownloadsUnderNotificationEndingInInstallOrRetry() throws Exception {
        byte[] body = body(150000);
        ServiceController<DownloderService> controller = download(body);
        DownloderService service = controller.get();
        // taskList holds tasks in start order, so index 0 is the task from the first start
        // command.
        ApkDownloadTask task = (ApkDownloadTask) service.taskList.get(0);
        Served.await(() -> task.getState() == 7);
        assertArrayEquals(body, Files.readAllBytes(task.getApkFile().toPath()));
        assertEquals("game.apk", text(task, R.id.notifi_apk_name));
        // 150000 bytes / 1048576 ≈ 0.143, shown to two decimals as 0.14M.
        assertEquals("文件大小: 0.14M", text(task, R.id.notifi_file_size));
        assertEquals("下载完成，点击进行安装", text(task, R.id.notifi_cur_progress));
        assertEquals("安装", text(task, R.id.notifi_button));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the task's own id, so each task has its own
        // notification.
        assertEquals(task.getNotification(), shadowOf(nm).getNotification(task.getTaskId()));

        // missing.apk is not in the folder, so the server answers 404. The task must end in the
        // failure state, with the failure text, the retry button and a toast.
        controller.withIntent(withUrl("http://m.portal.example/missing.apk")).startCommand(0, 2);
        ApkDownloadTask failed = (ApkDownloadTask) service.taskList.get(1);
        Served.await(() -> failed.getState() == 9);
        assertEquals("下载出错，连接超时", text(failed, R.id.notifi_cur_progress));
        assertEquals("重试", text(failed, R.id.notifi_button));
        assertEquals("链接超时,文件下载失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pressing the inflated button fires what the RemoteViews attached to it, and idle lets the
     * service handle it on the main looper.
     */
    private static void click(ApkDownloadTask task) {
        View view = task.getNotification().contentView.apply(RuntimeEnvironment.getApplication(), null);
        view.findViewById(R.id.notifi_button).performClick();
        Served.idle();
    }

    @Test
    public void notificationButtonPausesResumesRetriesAndInstalls() throws Exception {
        // The larger body gives time to pause the download before it ends.
        ServiceController<DownloderService> controller = download(body(400000));
        DownloderService service = controller.get();
        ApkDownloadTask task = (ApkDownloadTask) service.taskList.get(0);
        // Waits until the notification shows the file name, so the download is under way before
        // the pause click.
        Served.await(() -> "game.apk".equals(text(task, R.id.notifi_apk_name)));
        click(task);
        assertEquals("继续", text(task, R.id.notifi_button));
        // The file length is read after one second and again 1.5 seconds later; equal lengths show
        // no bytes were written while paused.
        Thread.sleep(1000);
        long paused = task.getApkFile().length();
        Thread.sleep(1500);
        assertEquals(paused, task.getApkFile().length());
        click(task);
        assertEquals("暂停", text(task, R.id.notifi_button));
        Served.await(() -> task.getState() == 7);

        controller.withIntent(withUrl("http://m.portal.example/late.apk")).startCommand(0, 2);
        ApkDownloadTask failed = (ApkDownloadTask) service.taskList.get(1);
        Served.await(() -> failed.getState() == 9);
        controller.withIntent(withUrl("http://m.portal.example/gone.apk")).startCommand(0, 3);
        ApkDownloadTask gone = (ApkDownloadTask) service.taskList.get(2);
        Served.await(() -> gone.getState() == 9);
        // A 300-byte leftover file and a 100-byte served body make the check below exact: the
        // retry must end with exactly the 100 served bytes.
        Files.write(failed.getApkFile().toPath(), body(300));
        Served.put("late.apk", body(100));
        click(failed);
        // Retrying removes the failed task and appends a new one, so the list becomes task, gone,
        // retried, and the retried task sits at index 2.
        assertFalse(service.taskList.contains(failed));
        ApkDownloadTask retried = (ApkDownloadTask) service.taskList.get(2);
        Served.await(() -> retried.getState() == 7);
        assertArrayEquals(body(100), Files.readAllBytes(retried.getApkFile().toPath()));

        click(task);
        Intent installer = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(task.getApkFile().getPath(), installer.getData().getPath());
        assertFalse(service.taskList.contains(task));
        // Other tasks remain after the installed one is removed, so the service must not have
        // stopped itself yet.
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Sending gone's deleteIntent clears that task. Installing retried then empties the list,
        // and only then does the service stop itself.
        gone.getNotification().deleteIntent.send();
        click(retried);
        assertTrue(service.taskList.isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void clearingTheNotificationStopsTaskDeletesUnfinishedFileAndService() throws Exception {
        // The 400000-byte body keeps the download running while its notification is cleared.
        DownloderService service = download(body(400000)).get();
        ApkDownloadTask task = (ApkDownloadTask) service.taskList.get(0);
        Served.await(() -> "game.apk".equals(text(task, R.id.notifi_apk_name)));
        task.getNotification().deleteIntent.send();
        Served.idle();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the notification mid-download cancels it, deletes the partial file, empties
        // taskList and stops the service.
        assertNull(shadowOf(nm).getNotification(task.getTaskId()));
        assertFalse(task.getApkFile().exists());
        assertTrue(service.taskList.isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void asyncDownloaderDownloadsOnceAndFailureLeavesNoCompleteNotification() throws Exception {
        Served.start();
        Served.put("song.apk", body(5000));
        ServiceController<AsycDownloder> controller = Robolectric
                .buildService(AsycDownloder.class, withUrl("http://m.portal.example/song.apk")).create()
                .startCommand(0, 1);
        NotificationManager nm = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The await counts completion notifications, so it ends once the one download has
        // finished.
        Served.await(() -> completed(nm) == 1);
        File file = new File(Environment.getExternalStorageDirectory(), "song.apk");
        assertArrayEquals(body(5000), Files.readAllBytes(file.toPath()));
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        // The completion notification's contentIntent carries the installer intent for the saved
        // file.
        Intent installer = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(file.getPath(), installer.getData().getPath());

        // A second request for the same address must only show a toast, not download again.
        controller.withIntent(withUrl("http://m.portal.example/song.apk")).startCommand(0, 2);
        Served.idle();
        assertEquals("已经存在", ShadowToast.getTextOfLatestToast());
        // This address has no scheme. It is started before the 404 request for none.apk.
        controller.withIntent(withUrl("m.portal.example/bad.apk")).startCommand(0, 4);
        controller.withIntent(withUrl("http://m.portal.example/none.apk")).startCommand(0, 3);
        Served.await(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // The extra sleep and idle give any late notification time to appear, so the count of one
        // proves that neither failure posted a completion notification.
        Thread.sleep(500);
        Served.idle();
        assertEquals(1, completed(nm));
    }

    @Test
    public void stickyRestartWithoutIntentKeepsBothServicesRunning() {
        DownloderService service = Robolectric.buildService(DownloderService.class).create().get();
        // A null intent is what a sticky restart delivers; neither service may add a task for it.
        service.onStartCommand(null, 0, 1);
        assertTrue(service.taskList.isEmpty());
        AsycDownloder simple = Robolectric.buildService(AsycDownloder.class).create().get();
        simple.onStartCommand(null, 0, 1);
        assertTrue(simple.taskList.isEmpty());
    }

    private static int completed(NotificationManager nm) {
        int count = 0;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so a notification without text
            // simply doesn't match.
            if ("下载完成,点击进行安装".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                count++;
            }
        }
        return count;
    }
}
