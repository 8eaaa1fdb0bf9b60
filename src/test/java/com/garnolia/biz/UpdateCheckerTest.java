/*
 * Drives UpdateChecker through the options menu and directly, with Served standing in for the
 * update server. update.xml carries the version the checker compares, and portal.apk is the
 * package the upgrade dialog downloads. Manual checks must report each failure as a toast, while
 * auto checks stay silent unless a newer version is found. The upgrade path is checked for the
 * installer intent, and for failures from both a missing file and a connection dropped mid-body.
 */
package com.garnolia.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.garnolia.Served;
import com.garnolia.guijj.MainActivity;
import com.garnolia.guijj.MainScreen;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qi.ming.zi.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private static void awaitToast(String text) throws InterruptedException {
        Served.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AlertDialog checkFromMenu(MainActivity activity) throws InterruptedException {
        // Remembering the earlier dialog makes the wait end only when this check shows a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        MainScreen.clickMenu(activity, R.id.check_update);
        Served.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void manualCheckReportsEachFailureAutoCheckOnlyShowsNewerVersion() throws Exception {
        Served.start();
        MainActivity activity = MainScreen.open(true);
        // Version 1 counts as not newer than the app under test, while version 2 below brings the
        // upgrade dialog.
        Served.putUpdate(1);
        MainScreen.clickMenu(activity, R.id.check_update);
        awaitToast("已经是最新的版本了");
        // Without update.xml, the server answers 404; once it is stopped, the connection itself
        // fails. Each case must bring its own toast.
        new File(Served.folder, "update.xml").delete();
        MainScreen.clickMenu(activity, R.id.check_update);
        awaitToast("服务器出错");
        Served.stop();
        MainScreen.clickMenu(activity, R.id.check_update);
        awaitToast("连接服务器失败");

        // Resetting makes the zero count below refer only to the auto checks.
        ShadowToast.reset();
        UpdateChecker checker = UpdateChecker.getInstance(activity);
        checker.setAutoCheck(true);
        // The three auto checks hit a stopped server, a missing update.xml and version 1; none may
        // show a toast or a dialog.
        checker.fetchUpdateInfo();
        Served.start();
        checker.fetchUpdateInfo();
        Served.putUpdate(1);
        checker.fetchUpdateInfo();
        Served.idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Served.putUpdate(2);
        checker.fetchUpdateInfo();
        Served.idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("升级提示", dialog.getTitle());
        assertEquals("新版本说明", dialog.getMessage());
    }

    @Test
    public void upgradeDownloadsApkAndOpensInstallerCancelOnlyCloses() throws Exception {
        Served.start();
        Served.putUpdate(2);
        byte[] apk = "apk body".getBytes("UTF-8");
        Served.put("portal.apk", apk);
        MainActivity activity = MainScreen.open(true);

        AlertDialog dialog = checkFromMenu(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Served.idle();
        assertFalse(dialog.isShowing());
        // Cancelling closes the upgrade dialog without opening any other, such as the progress
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        checkFromMenu(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Served.idle();
        // After the upgrade button, the latest dialog is the progress dialog, which
        // DownloadRunnable dismisses when the download ends.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载...", shadowOf(progress).getTitle());
        Served.await(() -> !progress.isShowing());
        Intent installer = shadowOf(activity).getNextStartedActivity();
        File file = new File(Environment.getExternalStorageDirectory(), "portal.apk");
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(file.getPath(), installer.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // With portal.apk removed, the download gets a 404 and must end in the failure toast.
        new File(Served.folder, "portal.apk").delete();
        checkFromMenu(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("下载失败");

        AlertDialog upgrade = checkFromMenu(activity);
        // This raw socket promises 1000 bytes but sends 3. After 200 ms, SO_LINGER with 0 makes
        // the close send a reset, so the body is cut short.
        ServerSocket dropping = new ServerSocket(0);
        new Thread(() -> {
            try (dropping; Socket socket = dropping.accept()) {
                socket.getInputStream().read(new byte[4096]);
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\napk".getBytes("UTF-8"));
                Thread.sleep(200);
                socket.setSoLinger(true, 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        // Repointing the proxy port sends the app's next request to this socket instead of the
        // stub server.
        System.setProperty("http.proxyPort", String.valueOf(dropping.getLocalPort()));
        ShadowToast.reset();
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("下载失败");
        // After the cut-short download, no portal.apk may remain in external storage.
        assertFalse(file.exists());
    }
}
