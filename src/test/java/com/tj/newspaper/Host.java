package com.tj.newspaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ApiStub;

/** What the launcher and the tests share: starting an activity as Android shows it, and waiting. */
public final class Host {

    private static ApiStub stub;

    /** The API stand-in, in-process on a free port, set as this JVM's HTTP proxy; its settings as at start. */
    public static synchronized ApiStub stub() throws Exception {
        if (stub == null) {
            stub = ApiStub.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        }
        stub.versionCode = "1";
        stub.verDesc = "";
        stub.verPath = "/download/newspaper.apk";
        return stub;
    }

    /** The app's launcher activity, opened through its launch intent. */
    public static ActivityController<UserLoginActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(UserLoginActivity.class, intent);
    }

    /** A tap a second after the last one, past OnClickLimitListener's interval. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        T activity = controller.get();
        // Robolectric's window reports GONE to its views until the app is told it is visible;
        // a device does this itself, and Fresco's drawees load only while visible.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        return controller;
    }

    /** Lets the app's background work and the main looper run for this many rounds, to show nothing more comes. */
    public static void settle(int rounds) throws InterruptedException {
        int[] done = {0};
        waitFor(() -> ++done[0] > rounds);
    }

    /** Runs the main looper, its clock and the app's background work until done holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
