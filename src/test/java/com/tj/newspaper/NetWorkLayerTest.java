/*
 * Tests the network layer under BaseActivity through the Page activity and a
 * NetWorkAbstactCallBack that records its calls, and tests InterfaceResultParser directly.
 * Failures come from pointing http.proxyPort at a port with no listener, from a path ApiStub does
 * not route, from a shadowed missing network, or from a raw ServerSocket that sends only part of a
 * response. Host.stub() sets the proxy port only once per JVM, so each test that changes it puts
 * it back in finally. The calls list keeps the hooks in the order they ran, and the tests compare
 * it with an exact list.
 */
package com.tj.newspaper;

import static com.tj.newspaper.Host.tap;
import static com.tj.newspaper.Host.type;
import static com.tj.newspaper.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.tj.base.net.NetWorkAbstactCallBack;
import com.tj.base.net.interfaceurl.InterfaceResultParser;
import com.tj.base.net.interfaceurl.InterfaceUrlDefine;
import com.tj.base.vo.CommonResultBody;
import com.tj.newspaper.vo.UploadVoBody;
import com.tj.newspaper.vo.UserVoBody;
import com.tj.newspaper.vo.VersionInfoVoBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetWorkLayerTest {

    /**
     * JUnit builds a new test instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        // Called for its side effects: the JVM proxy properties point at ApiStub, and the version
        // settings go back to their start values.
        Host.stub();
    }

    /** Records which hook the network layer called, then lets the base class toast. */
    private final NetWorkAbstactCallBack recorder = new NetWorkAbstactCallBack() {
        @Override
        public void onResponseSuccess(String response) {
            // Records the raw body, so a success that was not expected shows up in the assertion
            // message.
            calls.add("success " + response);
        }

        @Override
        public void onRequestServerFail(Activity activity) {
            calls.add("serverFail");
            // The base class still runs, so the failure toast appears and the tests can check it.
            super.onRequestServerFail(activity);
        }

        @Override
        public void onRequestServerResponseFail(Activity activity) {
            calls.add("responseFail");
            super.onRequestServerResponseFail(activity);
        }
    };

    @Test
    public void unreachableServerToastsAndEnablesTheCaptchaAgain() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 and closing the socket at once gives a port that was free and now has
        // no listener, so every connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            UserLoginActivity login = Host.launch().get();
            // The launch sends two requests, the captcha guid and the version check, and each
            // fails with its own toast.
            assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));
            assertEquals(login.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
            login.findViewById(R.id.iv_code).performClick();
            assertFalse(login.findViewById(R.id.iv_code).isEnabled());
            // After a failed fetch the captcha view must be enabled again, or the user could never
            // ask for a new one.
            assertTrue(waitFor(() -> login.findViewById(R.id.iv_code).isEnabled()));

            type(login, R.id.et_name, "zhangsan");
            type(login, R.id.et_pwd, "123456");
            type(login, R.id.et_code, "1234");
            tap(login.findViewById(R.id.tv_login));
            // No guid was ever fetched, so the login is refused on the device with a toast that is
            // already there when tap returns.
            assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void httpErrorStatusIsAResponseFailure() throws Exception {
        Page page = Host.start(Page.class, null).get();
        // With a null file, load takes the overload without a file; ApiStub answers 404 for this
        // path, and the layer reports it as a response failure.
        page.load("/No/Such/Path", new HashMap<>(), null, null, recorder);
        assertTrue(waitFor(() -> !calls.isEmpty()));
        // Exactly one hook ran: a 404 never reaches onResponseSuccess.
        assertEquals(List.of("responseFail"), calls);
        assertEquals(page.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parserPicksTheBodyByPathAndGivesNullForNoJson() {
        // The parser picks the body class from the URL constant, so the cast must match the path
        // that was passed.
        UserVoBody user = (UserVoBody) InterfaceResultParser.getResultBody(InterfaceUrlDefine.USER_LOGIN,
                "{\"code\":\"0\",\"info\":{\"UserId\":\"7\",\"RoleType\":\"2\"}}");
        assertEquals("7", user.getInfo().getUserId());
        assertEquals("2", user.getInfo().getRoleType());
        UploadVoBody upload = (UploadVoBody) InterfaceResultParser.getResultBody(InterfaceUrlDefine.UPLOAD_FILE,
                "{\"code\":\"0\",\"data\":{\"filepath\":\"/f\"}}");
        assertEquals("/f", upload.getData().getFilepath());
        VersionInfoVoBody version = (VersionInfoVoBody) InterfaceResultParser.getResultBody(InterfaceUrlDefine.CHECK_APP_UPDATE,
                "{\"code\":\"0\",\"data\":{\"verCode\":\"3\"}}");
        assertEquals("3", version.getData().getVerCode());
        CommonResultBody guid = InterfaceResultParser.getResultBody(InterfaceUrlDefine.GET_CODE, "{\"code\":\"g-1\"}");
        // GET_CODE maps to the plain CommonResultBody, whose code field carries the guid.
        assertEquals(CommonResultBody.class, guid.getClass());
        assertEquals("g-1", guid.getCode());
        // An empty body or one that is not JSON gives null, so callers must check for null.
        assertNull(InterfaceResultParser.getResultBody(InterfaceUrlDefine.GET_CODE, ""));
        assertNull(InterfaceResultParser.getResultBody(InterfaceUrlDefine.GET_CODE, "<html>"));
    }

    @Test
    public void withoutNetworkNothingIsSentAndNoDialogStays() throws Exception {
        Page page = Host.start(Page.class, null).get();
        // A null active network makes the layer treat the device as offline.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.load(InterfaceUrlDefine.GET_CODE, new HashMap<>(), null, "加载中", recorder);
        Host.settle(25);
        // Only the server-failure hook ran, and although a progress text was given, no dialog is
        // left showing.
        assertEquals(List.of("serverFail"), calls);
        // getLatestDialog is null when no dialog was shown at all, so both outcomes pass.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void destroyingTheScreenCancelsItsRequests() throws Exception {
        ActivityController<Page> controller = Host.start(Page.class, null);
        controller.get().load(InterfaceUrlDefine.GET_CODE, new HashMap<>(), null, "加载中", recorder);
        // Destroyed before the looper has run, so the response has to be dropped when it comes.
        controller.destroy();
        Host.settle(25);
        assertTrue(calls.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // a response whose body is still being read when the screen goes: nothing reaches it, nothing crashes
        String port = System.getProperty("http.proxyPort");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads go into calls, so the final assertion also
        // catches a crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> calls.add(e.toString()));
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
            ActivityController<Page> reading = Host.start(Page.class, null);
            reading.get().load(InterfaceUrlDefine.GET_CODE, new HashMap<>(), null, null, recorder);
            try (Socket socket = server.accept()) {
                // The header promises 9 body bytes but only one is sent, so the client stays
                // blocked reading the body.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9\r\n\r\n{".getBytes());
                // Real time, so that the request is surely in that read when the screen goes.
                Thread.sleep(1000);
                reading.destroy();
                Host.settle(25);
            }
        } finally {
            System.setProperty("http.proxyPort", port);
            // Restores both JVM-wide settings, so later tests in the same JVM are not affected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Neither a hook nor an uncaught exception was recorded.
        assertEquals(List.of(), calls);
    }
}
