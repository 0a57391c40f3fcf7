/*
 * Drives the login screen under Robolectric against the in-process ApiStub server from
 * Host.stub(). Each test launches UserLoginActivity through its launch intent and waits for the
 * captcha image, then types into the three fields and taps the login button through Host.type and
 * Host.tap. The guid the activity keeps in its netCode field ties the screen to ApiStub, whose
 * codeOf gives back the captcha code that a test types in. The tests cover the captcha refresh,
 * the empty-field toasts, a login that hands the home URL to MainActivity, and refused logins.
 */
package com.tj.newspaper;

import static com.tj.newspaper.Host.tap;
import static com.tj.newspaper.Host.type;
import static com.tj.newspaper.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.tj.base.fresco.SimpleImageView;
import com.tj.base.uibase.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private ApiStub stub;
    private UserLoginActivity login;
    private SimpleImageView ivCode;

    /**
     * Every test starts from a screen whose guid ApiStub has issued and whose captcha has loaded;
     * waitFor gives false after about 10 s, so the assertion fails the setup rather than letting a
     * test run on a half-loaded screen.
     */
    @Before
    public void openLoginScreen() throws Exception {
        stub = Host.stub();
        login = Host.launch().get();
        ivCode = login.findViewById(R.id.iv_code);
        assertTrue(waitFor(() -> ivCode.getHierarchy().hasImage()));
    }

    /**
     * Reads the activity's private netCode field by reflection, so renaming that field breaks
     * every test here.
     */
    private String guid() {
        return ReflectionHelpers.getField(login, "netCode");
    }

    private void fill(String name, String pwd, String code) {
        type(login, R.id.et_name, name);
        type(login, R.id.et_pwd, pwd);
        type(login, R.id.et_code, code);
        // Host.tap idles the main looper for a second before clicking, so several fill calls in
        // one test are not throttled as one double tap.
        tap(login.findViewById(R.id.tv_login));
    }

    @Test
    public void launcherOpensTheLoginScreenWithItsViews() {
        for (int id : new int[] {R.id.et_name, R.id.et_pwd, R.id.et_code, R.id.iv_code, R.id.tv_login}) {
            assertTrue(login.findViewById(id).isShown());
        }
    }

    @Test
    public void captchaComesFromTheStandInAndATapBringsANewOne() throws Exception {
        String first = guid();
        assertNotNull(stub.codeOf(first));
        ivCode.performClick();
        // The captcha view stays disabled while a new guid is fetched; the wait below needs a new
        // guid, the view enabled again and an image, all three together.
        assertFalse(ivCode.isEnabled());
        assertTrue(waitFor(() -> !guid().equals(first) && ivCode.isEnabled() && ivCode.getHierarchy().hasImage()));
        assertNotNull(stub.codeOf(guid()));
    }

    @Test
    public void emptyInputToastsAndSendsNothing() throws Exception {
        String guid = guid();
        fill("", "123456", "1");
        // The first two fills keep the code field filled, so each check reaches a different empty
        // field: name, then password, then code.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        fill("zhangsan", "", "1");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill("zhangsan", "123456", "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Twenty-five rounds of about 40 ms each give any request time to answer; exactly three
        // toasts and an unchanged guid show that nothing was sent, because a refused login would
        // toast again and a wrong code would fetch a new captcha.
        Host.settle(25);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(guid, guid());
    }

    @Test
    public void rightAccountOpensMainActivityWithTheHomeUrl() throws Exception {
        // The '&' in the name checks that it is percent-encoded as %26 in the URL; user id 1003
        // and type 2 are what ApiStub reads for this account from its accounts file.
        fill("wang&wu", "654321", stub.codeOf(guid()));
        // Finishing the login screen is the sign that the login went through and the next screen
        // was started.
        assertTrue(waitFor(() -> login.isFinishing()));
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String url = Constant.getDataBaseHomeUrl() + "/#/send?userName=wang%26wu&userId=1003&userType=2";
        assertEquals(url, next.getBundleExtra(Constant.START_ACTIVITY_PUTEXTRA).getString("url"));
        // Starting MainActivity with the very intent that was captured shows that it reads the URL
        // from the bundle extra and loads it into its WebView.
        MainActivity main = Host.start(MainActivity.class, next).get();
        assertEquals(url, shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void wrongPasswordOrWrongCodeToastAndAWrongCodeBringsANewCaptcha() throws Exception {
        String first = guid();
        fill("zhangsan", "wrong", stub.codeOf(first));
        // The progress dialog is already up when tap returns, before any response has come back.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("登陆中……", shadowOf((ProgressDialog) progress).getMessage());
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 1));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertFalse(login.isFinishing());
        // A wrong password leaves the guid unchanged, and ApiStub removes a code only on a
        // successful login, so the same captcha code still works for the next attempt.
        assertEquals(first, guid());

        // Appending "0" turns a four-digit code such as "0427" into "04270", which can never
        // match, so ApiStub answers -3; the app then toasts and fetches a new captcha.
        fill("zhangsan", "123456", stub.codeOf(first) + "0");
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2 && !guid().equals(first)));
        assertEquals("验证码错误或过时", ShadowToast.getTextOfLatestToast());
    }
}
