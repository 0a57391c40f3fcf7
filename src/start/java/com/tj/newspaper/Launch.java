/*
 * Keeps a stack of ActivityControllers whose head is the screen shown. Each command acts on the
 * top activity or on a view found by id, and then show runs. show lets work finish, turns explicit
 * started intents into new screens, remembers outside ones, drops finished screens and prints the
 * result.
 */
package com.tj.newspaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * The start: launches the app as Android does, in Robolectric (its launcher activity through its
 * launch intent, with the Application), prints what the screen shows, then reads commands from
 * standard input: "type <view id> <text>", "tap <view id>", "allow" or "deny" for a
 * permission request, and "back" from a page started outside the app; it ends with its input.
 * Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Gives the package manager, permission grants and resources that the commands act on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * push and peek both work at the head, so the head is always the newest screen.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * The number of toasts already printed, so each new toast is printed only once.
     */
    private int toastsSeen;
    /** Permissions refused once, which Android lets the app ask for again. */
    private final Set<String> refused = new HashSet<>();
    /** The page last started outside the app (the settings page, the package installer), until "back"; a permission request is answered by allow or deny. */
    private ShadowActivity.IntentForResult outside;

    @Test
    public void start() throws Exception {
        // The launcher activity comes from the package manager's launch intent, as a device would
        // start it.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("commands: type <view id> <text> | tap <view id> | allow | deny | back");
        for (String line; (line = in.readLine()) != null; ) {
            // Split into at most three words so that typed text keeps its spaces: "type name Ann
            // Lee" gives ["type", "name", "Ann Lee"].
            String[] words = line.trim().split("\\s+", 3);
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            // Only looked up when there is a second word; allow, deny and back do not use it.
            View view = words.length > 1 ? find(words[1]) : null;
            // allow and deny act only while a request is pending. Otherwise "allow" has no second
            // word, so view is null and "no such view" is printed.
            if (words[0].matches("allow|deny") && request != null) {
                boolean allow = words[0].equals("allow");
                int[] results = new int[request.requestedPermissions.length];
                // Every permission in the request gets the same answer.
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allow) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                for (String permission : request.requestedPermissions) {
                    // as Android answers: a first refusal may be asked again, a second is for good
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !allow && refused.add(permission));
                }
                // The result is delivered straight to the top activity, as the system would
                // deliver it.
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else if (words[0].equals("back") && outside != null) {
                // A requestCode of -1 marks a plain start with no result, so the page gets
                // RESULT_CANCELED only when it asked for a result.
                if (outside.requestCode >= 0) {
                    shadowOf(top()).receiveResult(outside.intent, Activity.RESULT_CANCELED, null);
                }
                outside = null;
            } else if (view == null) {
                System.out.println("no such view");
                // Skips show, so nothing is printed again.
                continue;
            } else if (words[0].equals("type") && view instanceof TextView) {
                ((TextView) view).setText(words.length > 2 ? words[2] : "");
            } else {
                // Any other case clicks the view: tap, an unknown command word, or type on a view
                // that is not a TextView.
                view.performClick();
            }
            show();
        }
    }

    private Activity top() {
        return screens.peek().get();
    }

    private void open(Intent intent) throws Exception {
        // Only intents with a component reach this point, so the class can be loaded by name and
        // cast to Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Host.start(cls, intent));
    }

    /** Lets the network and image loading answer, then prints the screen, a dialog and toasts. */
    private void show() throws Exception {
        Host.settle(60);
        // Explicit intents open app pages. Other intents (settings, installer) are printed, and
        // all but permission requests are kept for back, because allow and deny answer permission
        // requests.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null) {
                open(next.intent);
            } else {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    outside = next;
                }
                System.out.println("  started: " + next.intent + " " + next.intent.getData());
            }
        }
        // Works on a copy so screens can be removed during the loop. The size check keeps the last
        // screen even when it is finishing; it is then shown with "(finished)".
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screens.size() > 1 && screen.get().isFinishing()) {
                screens.remove(screen);
                // Takes the finished activity through its remaining lifecycle callbacks.
                screen.pause().stop().destroy();
            }
        }
        System.out.println("== " + top().getClass().getSimpleName() + (top().isFinishing() ? " (finished)" : ""));
        print(top().getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is printed, and only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = ShadowToast.shownToastCount();
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null) {
            System.out.println("  permission request: " + Arrays.toString(request.requestedPermissions) + " (allow | deny)");
        }
    }

    private void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id print an empty name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint in parentheses.
            System.out.println(indent + id + ": " + text.getText() + (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
        } else if (view instanceof SimpleDraweeView) {
            SimpleDraweeView image = (SimpleDraweeView) view;
            System.out.println(indent + id + ": " + (image.getHierarchy().hasImage() ? "image shown" : "no image"));
        } else if (view instanceof WebView) {
            System.out.println(indent + id + ": " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            // Falls back to platform ids, such as those in system dialogs, when the app defines no
            // id with that name.
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so its views take precedence over page views with
        // the same id.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : top().findViewById(id);
    }
}
