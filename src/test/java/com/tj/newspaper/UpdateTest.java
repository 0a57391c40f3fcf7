/*
 * Tests the version check and APK download that the login screen runs on launch, and also file
 * upload, against ApiStub. Setup raises versionCode to "2", above the reset value "1" for which no
 * dialog appears, so every launch is offered an update unless a test lowers it again.
 * AndPermission's PermissionActivity is only recorded as a started intent under Robolectric, so
 * deny() builds it from that intent and feeds it a refusal, and next() skips the platform's own
 * permission-request intents. fetch reads bytes straight from ApiStub through the JVM proxy, to
 * compare them with what the app saved or uploaded.
 */
package com.tj.newspaper;

import static com.tj.newspaper.Host.tap;
import static com.tj.newspaper.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.tj.base.net.NetWorkAbstactCallBack;
import com.tj.base.net.interfaceurl.InterfaceResultParser;
import com.tj.base.net.interfaceurl.InterfaceUrlDefine;
import com.tj.newspaper.vo.UploadVoBody;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiStub stub;

    @Before
    public void startStandIn() throws Exception {
        stub = Host.stub();
        stub.versionCode = "2";
    }

    private static byte[] fetch(String path) throws Exception {
        // The host name is not used for routing: the JVM proxy sends every request to ApiStub,
        // which answers by path alone.
        try (InputStream in = new URL("http://api.newspaper.example" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Waits for the login screen's update dialog. */
    private Dialog updateDialog() throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The next activity that the app started, past the host's own permission screens. */
    private Intent next() {
        // Drops ACTION_REQUEST_PERMISSIONS intents and returns the first other started intent, or
        // null once the queue is empty.
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** Plays PermissionActivity as Android runs it, the user refusing; forGood as "don't ask again". */
    private void deny(boolean forGood) {
        // No rationale before the request, as for a permission that was never asked for.
        rationale(false);
        for (Intent next; (next = next()) != null; ) {
            assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
            // create() runs PermissionActivity's onCreate, which is where it requests the
            // permissions; an instance that requested nothing is skipped.
            PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, next).create().get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                // After a denial, a true rationale means the app may ask again, while false reads
                // as "don't ask again".
                rationale(!forGood);
                // One denied result for each requested permission, in the same order.
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return;
            }
        }
    }

    private void rationale(boolean show) {
        for (String permission : Permission.STORAGE) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndItsLeftButtonQuits() throws Exception {
        stub.verDesc = "修复了若干问题";
        ActivityController<UserLoginActivity> login = Host.launch();
        Dialog dialog = updateDialog();
        assertEquals("版本更新提示", text(dialog, R.id.tv_title));
        assertEquals("修复了若干问题", text(dialog, R.id.tv_des));
        tap(dialog.findViewById(R.id.tv_left));
        // The left button of the update dialog closes the login screen.
        assertTrue(login.get().isFinishing());

        stub.verDesc = "";
        Host.launch();
        // With an empty description the dialog shows a default text of its own.
        assertEquals("当前有新版本，是否下载？", text(updateDialog(), R.id.tv_des));
    }

    @Test
    public void noDialogForTheSameVersionOrWithoutUrl() throws Exception {
        stub.versionCode = "1";
        Host.launch();
        // Forty rounds give the version check time to answer; a getLatestDialog of null at the end
        // shows that neither launch, at the same version code or with an empty verUrl, showed any
        // dialog.
        Host.settle(40);
        stub.versionCode = "2";
        stub.verPath = "";
        Host.launch();
        Host.settle(40);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void grantedDownloadSavesTheApkAndOpensTheInstaller() throws Exception {
        // Granted in advance, so the download starts without a permission screen.
        shadowOf(app).grantPermissions(Permission.STORAGE);
        Host.launch();
        tap(updateDialog().findViewById(R.id.tv_right));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在下载新版本……", shadowOf((android.app.ProgressDialog) progress).getMessage());
        Intent[] install = new Intent[1];
        // The array lets the lambda keep the intent it took from the queue.
        assertTrue(waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The APK is saved directly under the path that LocalStorageUtil gives for the sdcard.
        assertEquals(com.tj.utils.LocalStorageUtil.getInstance(app).getSdcardAbsolutePath(), apk.getParent());
        // The saved file must match, byte for byte, what ApiStub serves at that path.
        assertArrayEquals(fetch("/download/newspaper.apk"), Files.readAllBytes(apk.toPath()));
        assertTrue(!progress.isShowing());
    }

    @Test
    public void failedOrCancelledDownloadOpensNoInstaller() throws Exception {
        shadowOf(app).grantPermissions(Permission.STORAGE);
        // ApiStub answers 404 for this path, which the app reports as a failed download.
        stub.verPath = "/download/missing.apk";
        Host.launch();
        tap(updateDialog().findViewById(R.id.tv_right));
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        stub.verPath = "/download/newspaper.apk";
        ActivityController<UserLoginActivity> login = Host.launch();
        // performClick rather than tap, so the looper does not run before destroy and the download
        // is cut off while it is running.
        updateDialog().findViewById(R.id.tv_right).performClick();
        login.destroy();
        Host.settle(25);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only the toast from the first part: a cancelled download adds no toast and starts no
        // installer.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedPermissionAsksAgainOrQuits() throws Exception {
        ActivityController<UserLoginActivity> login = Host.launch();
        tap(updateDialog().findViewById(R.id.tv_right));
        // A plain denial leaves the rationale true, and the app answers with its own retry dialog.
        deny(false);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("提示", text(retry, R.id.tv_title));
        assertEquals("权限申请失败是否重新申请？", text(retry, R.id.tv_des));
        tap(retry.findViewById(R.id.tv_right));
        // This time the rationale stays false, which the app treats as a permanent refusal.
        deny(true);

        // denied for good: AndPermission's settings dialog, and back from settings it asks again
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        // The positive button opens the system settings; the RESULT_CANCELED sent back below
        // stands for the user returning without changing anything, and the permission is asked for
        // again.
        tap(settings.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent toSettings = next();
        shadowOf(login.get()).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
        deny(false);
        // The left button of the retry dialog gives up and closes the login screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_left));
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void uploadPostsTheFileAndTheStandInServesItBack() throws Exception {
        Page page = Host.start(Page.class, null).get();
        File file = new File(app.getFilesDir(), "photo.jpg");
        // Holds 0xFF, 0 and CR LF, to check that binary data, a line break included, comes through
        // the multipart upload unchanged.
        Files.write(file.toPath(), new byte[] {1, 2, 3, (byte) 0xFF, 0, 13, 10});
        String[] path = new String[1];
        page.load(InterfaceUrlDefine.UPLOAD_FILE, Collections.singletonMap("userId", "1001"), file, "上传中",
                new NetWorkAbstactCallBack() {
                    @Override
                    public void onResponseSuccess(String response) {
                        UploadVoBody body = (UploadVoBody) InterfaceResultParser.getResultBody(InterfaceUrlDefine.UPLOAD_FILE, response);
                        path[0] = body.getData().getFilepath();
                    }
                });
        assertTrue(waitFor(() -> path[0] != null));
        // The path the upload returned must serve exactly the bytes that were sent.
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(path[0]));
    }
}
