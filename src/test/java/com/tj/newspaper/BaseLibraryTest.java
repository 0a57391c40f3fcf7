/*
 * Tests the base library's dialogs, progress handling, page and fragment navigation, image view,
 * storage paths and utilities against a Page activity started through Host. Each test gets a new
 * instance, and so a new page and an empty calls list. recorder turns any callback interface into
 * a proxy that writes each call into calls, so the assertions compare method names in order.
 */
package com.tj.newspaper;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.tj.newspaper.Host.tap;
import static com.tj.newspaper.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.tj.base.fresco.SimpleImageView;
import com.tj.base.net.NetWorkAbstactCallBack;
import com.tj.base.uibase.Constant;
import com.tj.base.uibase.dialog.CustomProgressDialog;
import com.tj.base.uibase.dialog.DialogAudioSelect;
import com.tj.base.uibase.dialog.DialogCustom;
import com.tj.base.uibase.dialog.DialogPhotoSelect;
import com.tj.base.utils.DeviceInfoUtil;
import com.tj.base.utils.LogApp;
import com.tj.base.utils.OnClickLimitListener;
import com.tj.base.utils.StringUtil;
import com.tj.newspaper.vo.AudioVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    /**
     * Entries look like "confirm", or "selectAudio[...]" when the call has arguments.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Started as a field, so each test gets its own page.
     */
    private final Page page = Host.start(Page.class, null).get();

    /** A callback of any of the library's interfaces that records the names of the methods called. */
    private <T> T recorder(Class<T> type) {
        // A dynamic proxy, so type must be an interface. Each invocation is recorded and returns
        // null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    private static void idle() {
        // Runs pending main-looper tasks, such as fragment transactions and cancel listeners,
        // before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void customDialogShowsOnlyItsPartsAndItsButtonsCallBack() {
        // A single dialog without a title hides the title, left button and divider. Its middle
        // button both dismisses the dialog and calls confirm.
        Dialog single = DialogCustom.showSingleNoTitleDialog(page, "说明", "知道了", recorder(DialogCustom.CustomDialogSingle.class));
        assertEquals(GONE, visibility(single, R.id.tv_title));
        assertEquals("说明", text(single, R.id.tv_des));
        assertEquals(GONE, visibility(single, R.id.tv_left));
        assertEquals(GONE, visibility(single, R.id.view_line));
        tap(single.findViewById(R.id.tv_middle));
        assertFalse(single.isShowing());
        assertEquals(List.of("confirm"), calls);

        // Resource ids resolve to text: app_name becomes the title "读报". A null callback is
        // allowed.
        Dialog noDes = DialogCustom.showSingleNoDesDialog(page, R.string.app_name, R.string.request_fail, null);
        assertEquals("读报", text(noDes, R.id.tv_title));
        assertEquals(GONE, visibility(noDes, R.id.tv_des));

        Dialog two = DialogCustom.showDoubleDialog(page, "标题", "内容", "取消", "确定", recorder(DialogCustom.CustomDialogDouble.class));
        assertEquals(VISIBLE, visibility(two, R.id.view_line));
        assertEquals(GONE, visibility(two, R.id.tv_middle));
        // Back does not dismiss the two-button dialog.
        two.onBackPressed();
        assertTrue(two.isShowing());
        tap(two.findViewById(R.id.tv_right));
        // Index 1, because index 0 holds "confirm" from the first dialog.
        assertEquals("rightButtonClicked", calls.get(1));
        // The width is 80% of the screen width using integer steps: 1080 / 10 * 8 = 864, and 1085
        // would also give 864.
        assertEquals(DeviceInfoUtil.getScreenWidth(page) / 10 * 8, two.getWindow().getAttributes().width);

        RuntimeEnvironment.setQualifiers("+land");
        Dialog landscape = DialogCustom.showDoubleDialog(page, "标题", "内容", "取消", null, null);
        // In landscape, the 80% is taken from the height without the status bar. With no right
        // text, the divider is hidden.
        assertEquals(DeviceInfoUtil.getScreenHeightWithoutStatusBar(page) / 10 * 8, landscape.getWindow().getAttributes().width);
        assertEquals(GONE, visibility(landscape, R.id.view_line));
        tap(landscape.findViewById(R.id.tv_left));
        // The left button dismisses the dialog even with a null callback.
        assertFalse(landscape.isShowing());
    }

    @Test
    public void photoDialogOffersWhatItsTypeAsksFor() {
        DialogPhotoSelect select = new DialogPhotoSelect(page, recorder(DialogPhotoSelect.PhotoSelectCallBack.class));
        // Each row holds the type code, the two labels, and the callback expected for each button.
        String[][] types = {{"1", "拍照", "相册", "cameraPhoto", "selectPhoto"}, {"2", "录制", "视频库", "cameraVideo", "selectVideo"}};
        for (String[] type : types) {
            for (int button = 0; button < 2; button++) {
                select.showDialog(type[0]);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals(type[1], text(dialog, R.id.tv_camera));
                assertEquals(type[2], text(dialog, R.id.tv_photo));
                tap(dialog.findViewById(button == 0 ? R.id.tv_camera : R.id.tv_photo));
                assertFalse(select.isShowing());
                // remove(0) uses up the entry, so calls is empty again before the next tap.
                assertEquals(type[3 + button], calls.remove(0));
            }
        }
        select.showDialog("3");
        Dialog audio = ShadowDialog.getLatestDialog();
        // Type "3" hides the camera button and offers only the audio library.
        assertEquals(GONE, visibility(audio, R.id.tv_camera));
        assertEquals("音频库", text(audio, R.id.tv_photo));
        tap(audio.findViewById(R.id.tv_photo));
        assertEquals(List.of("selectAudio"), calls);
        select.showDialog("3");
        assertTrue(select.isShowing());
        // Cancel dismisses the dialog without a callback, so calls still holds only selectAudio.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle));
        assertFalse(select.isShowing());
        assertEquals(1, calls.size());
    }

    private static AudioVo audio(String name) {
        AudioVo audio = new AudioVo();
        audio.setDisplayName(name);
        // The path is built from the name so the row can be checked for both.
        audio.setPath("/sdcard/" + name + ".mp3");
        return audio;
    }

    @Test
    public void audioDialogListsItsItemsAndHandsOnTheTappedOne() {
        AudioVo second = audio("second");
        DialogAudioSelect select = new DialogAudioSelect(page, recorder(DialogAudioSelect.AudioSelectCallBack.class));
        select.showDialog(List.of(audio("first"), second));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Builds the row for position 1, the second item.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("second", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("/sdcard/second.mp3", ((TextView) row.findViewById(R.id.tv_path)).getText().toString());
        // The tapped AudioVo itself is passed on; it is matched by its toString in the recorded
        // call.
        shadowOf(list).performItemClick(1);
        assertFalse(select.isShowing());
        assertEquals(List.of("selectAudio[" + second + "]"), calls);

        // Showing again with a new list replaces the items.
        select.showDialog(List.of(audio("only")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ListView) dialog.findViewById(R.id.listview)).getAdapter().getCount());
        tap(dialog.findViewById(R.id.tv_cancle));
        assertFalse(select.isShowing());
    }

    @Test
    public void progressDialogsShowTheirTextAndHide() {
        page.progress("加载中", recorder(android.content.DialogInterface.OnCancelListener.class));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomProgressDialog);
        assertEquals("加载中", shadowOf(dialog).getMessage());
        dialog.cancel();
        idle();
        // Cancelling the dialog reaches the listener once the looper has run.
        assertEquals(1, calls.size());
        page.hideProgress();
        page.progress(R.string.app_name);
        // The resource overload resolves to the app name.
        assertEquals("读报", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        page.hideProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Page.Part part = new Page.Part();
        page.show(part);
        idle();
        part.progress("片段加载中");
        // A fragment's progress dialog shows its text and hides in the same way as the page's.
        assertEquals("片段加载中", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        part.hideProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        part.progress("片段加载中");
        Dialog partDialog = ShadowDialog.getLatestDialog();
        Page other = Host.start(Page.class, null).get();
        other.progress(R.string.app_name);
        other.hideProgress();
        other.finish();
        part.hideProgress();
        // After another page shows, hides and finishes its own progress dialog, the fragment's
        // hideProgress still hides the fragment's dialog.
        assertFalse(partDialog.isShowing());

        page.finish();
        // On a finishing page, progress shows nothing.
        page.progress(R.string.request_fail);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pagesStartWithTheirBundleAndForAResultOnlyWithACode() {
        Bundle bundle = new Bundle();
        bundle.putString("id", "42");
        page.enterPage(Page.class, bundle);
        Intent started = shadowOf(page).getNextStartedActivity();
        // The started intent, when given to a new Page, returns the same bundle.
        assertEquals("42", Host.start(Page.class, started).get().bundle().getString("id"));
        // A plain enterPage is recorded with request code -1, not as a start for a result.
        assertEquals(-1, shadowOf(page).getNextStartedActivityForResult().requestCode);
        page.enterPageForResult(Page.class, bundle, 5);
        assertEquals(5, shadowOf(page).getNextStartedActivityForResult().requestCode);

        Page.Part part = new Page.Part();
        page.show(part);
        idle();
        part.enterPage(Page.class, bundle);
        // A fragment's enterPage puts the bundle under Constant.START_ACTIVITY_PUTEXTRA in the
        // host activity's intent.
        assertEquals("42", shadowOf(page).getNextStartedActivity().getBundleExtra(Constant.START_ACTIVITY_PUTEXTRA).getString("id"));
        assertEquals(-1, shadowOf(page).getNextStartedActivityForResult().requestCode);
        part.enterPageForResult(Page.class, 7);
        // A fragment's request code goes through the activity with extra high bits, so only the
        // low 16 bits hold 7.
        assertEquals(7, shadowOf(page).getNextStartedActivityForResult().requestCode & 0xFFFF);
    }

    @Test
    public void fragmentsAreAddedShownAndHidden() throws Exception {
        Page.Part first = new Page.Part();
        Page.Part second = new Page.Part();
        // Showing first, then second, then first again leaves both added and hides the one not
        // shown last.
        for (Page.Part part : new Page.Part[] {first, second, first}) {
            page.show(part);
            idle();
        }
        assertTrue(first.viewInitialised && first.isAdded() && !first.isHidden());
        assertTrue(second.isAdded() && second.isHidden());

        Page.Part child = new Page.Part();
        // show called on a fragment nests the new fragment as its child.
        first.show(child);
        idle();
        assertSame(first, child.getParentFragment());
        assertTrue(child.isVisible());

        Host.stub();
        first.load("/Account/GetGuid", new NetWorkAbstactCallBack() {
            @Override
            public void onResponseSuccess(String response) {
                calls.add(response);
            }
        });
        // waitFor keeps checking until the callback has recorded the response body; the body is
        // expected to start with a code field.
        assertTrue(waitFor(() -> !calls.isEmpty()));
        assertTrue(calls.get(0).startsWith("{\"code\":\""));
    }

    private static String request(SimpleImageView view) {
        // Extracts the request URI from the controller's toString.
        return String.valueOf(view.getController()).replaceAll(".*request=ImageRequest\\{uri=([^,]*),.*", "$1");
    }

    @Test
    public void imageViewRewritesSizesAndSetsRounding() {
        SimpleImageView view = new SimpleImageView(page);
        // An empty URI sets no controller at all.
        view.setImageURI("");
        assertFalse(view.hasController());
        view.setImageURI("http://img/a_0_0.jpg?s=0x0", 300);
        // The size replaces every 0 in both the _0_0 and the 0x0 forms: a_0_0.jpg?s=0x0 becomes
        // a_300_300.jpg?s=300x300.
        assertEquals("http://img/a_300_300.jpg?s=300x300", request(view));
        ReflectionHelpers.setStaticField(SimpleImageView.class, "mScreenWidth", 0);
        view.setImageURI("http://img/b_0_0.jpg", page);
        // With the static screen width forced to 0, page-based sizing gives 640.
        assertEquals("http://img/b_640_640.jpg", request(view));
        ReflectionHelpers.setStaticField(SimpleImageView.class, "mScreenWidth", 1080);
        view.setImageURI("http://img/b_0x0.jpg", page);
        // With the static screen width set to 1080, the same call gives 800.
        assertEquals("http://img/b_800x800.jpg", request(view));
        view.setImageURI(R.string.app_name);
        assertEquals("res://com.tj.newspaper/" + R.string.app_name, request(view));

        view.setCornersradius(5f);
        // Only the first corner radius is checked.
        assertEquals(5f, view.getHierarchy().getRoundingParams().getCornersRadii()[0], 0f);
        view.setRoundingParams(0xFF1E5BA8, 2f);
        RoundingParams circle = view.getHierarchy().getRoundingParams();
        // A border colour and width together make the image a circle with that border.
        assertTrue(circle.getRoundAsCircle());
        assertEquals(0xFF1E5BA8, circle.getBorderColor());
        assertEquals(2f, circle.getBorderWidth(), 0f);
    }

    @Test
    public void storagePathsGoToExternalStorageElseToTheFilesDir() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both storage singletons are reset by reflection; otherwise a path computed in an earlier
        // test would be kept.
        ReflectionHelpers.setStaticField(com.tj.base.utils.LocalStorageUtil.class, "instance", null);
        com.tj.base.utils.LocalStorageUtil base = com.tj.base.utils.LocalStorageUtil.getInstance(page);
        String dir = Environment.getExternalStorageDirectory() + "/data/tj";
        // When external storage is mounted, the base library uses data/tj under it and creates the
        // cache and upload directories.
        assertEquals(dir, base.getSdcardAbsolutePath());
        assertTrue(new File(base.getImageCacheAbsoluteDir()).isDirectory());
        assertTrue(new File(dir + "/upload").isDirectory());
        assertEquals(dir + "/handled.jpg", base.getUploadUserPhotoHandledFilePath());
        assertEquals(dir + "/video_temp.mp4", base.getUploadVideoPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ReflectionHelpers.setStaticField(com.tj.utils.LocalStorageUtil.class, "instance", null);
        com.tj.utils.LocalStorageUtil app = com.tj.utils.LocalStorageUtil.getInstance(page);
        dir = page.getFilesDir().getPath() + "/data/newspaper";
        // When external storage is removed, the app's own LocalStorageUtil falls back to
        // data/newspaper under the files directory.
        assertEquals(dir, app.getSdcardAbsolutePath());
        assertTrue(new File(app.getUploadPointAbsoluteDir()).isDirectory());
        assertEquals(dir + "/idphoto2.jpg", app.getUploadPhotoID2());
        assertEquals(dir + "/share.jpg", app.getUploadUserPhotoSharePath());
    }

    @Test
    public void utilitiesFollowTheirRules() {
        // null and "" count as empty; a single space does not.
        assertTrue(StringUtil.isEmpty(null) && StringUtil.isEmpty("") && !StringUtil.isEmpty(" "));
        assertEquals(42, StringUtil.string2int("42"));
        // Letters, 2147483648 (Integer.MAX_VALUE + 1) and null are each expected to give 0.
        assertEquals(0, StringUtil.string2int("12a") + StringUtil.string2int("2147483648") + StringUtil.string2int(null));
        assertEquals(1.5, StringUtil.string2Double("1.5"), 0);
        assertEquals(0, StringUtil.string2Double("x"), 0);
        assertEquals("1.0", StringUtil.getVersionName(page));
        assertEquals(1, DeviceInfoUtil.getVersionCode(page));
        int height = page.getResources().getDisplayMetrics().heightPixels;
        // Strictly smaller, because a status bar height is subtracted.
        assertTrue(DeviceInfoUtil.getScreenHeightWithoutStatusBar(page) < height);

        char[] chars = new char[5000];
        Arrays.fill(chars, 'x');
        LogApp.i("long", new String(chars));
        List<Integer> pieces = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("long")) {
            pieces.add(item.msg.length());
        }
        // 5000 characters are logged in pieces of at most 2048: 2048 + 2048 + 904.
        assertEquals(List.of(2048, 2048, 904), pieces);

        View button = new View(page);
        button.setOnClickListener(new OnClickLimitListener() {
            @Override
            public void onClickLimit(View v) {
                calls.add("click");
            }
        });
        button.performClick();
        button.performClick();
        // Two immediate clicks fall within 500 ms, so only the first is handled.
        assertEquals(1, calls.size());
        tap(button);
        // The click made through Host.tap counts as a second accepted click.
        assertEquals(2, calls.size());
    }
}
