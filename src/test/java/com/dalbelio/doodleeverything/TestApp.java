package com.dalbelio.doodleeverything;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.dalbelio.openframeworks.OFAndroidApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the app as a user does and reads what the engine stand-in was told.
 */
public final class TestApp {
    /** Normal permissions: the installer grants them. */
    public static final String[] INSTALL_PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED};
    /** Dangerous permissions: the user is asked for them. */
    public static final String[] RUNTIME_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private TestApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the app on a device whose Play Store billing service is the (unpaid) stand-in. */
    public static void install() {
        // Only the normal permissions are granted at install, so a launch still asks for the
        // runtime ones.
        shadowOf(app()).grantPermissions(INSTALL_PERMISSIONS);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayBillingService.class.getName()), new PlayBillingService(app()));
    }

    /** Installs the app and starts GameActivity from the launcher intent: create, start, resume. */
    public static ActivityController<GameActivity> launch() {
        install();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() runs create, start and resume, so permission requests made on launch are already
        // open.
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    /** Launches with every permission already granted, so the game starts at once. */
    public static GameActivity started() {
        // With these granted before the launch, no permission request is opened.
        shadowOf(app()).grantPermissions(RUNTIME_PERMISSIONS);
        GameActivity activity = launch().get();
        // Drains queued work so the game has finished starting before the activity is returned.
        engine();
        return activity;
    }

    /**
     * Answers the permission request the activity has open, as the system's dialog does, and
     * returns what was asked, or null when nothing is asked.
     */
    public static String[] answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The shadow keeps returning the last request after it is answered. The identity check
        // stops it being answered twice.
        if (request == null || request == answered) {
            return null;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        // One result per requested permission, all the same.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting here makes later permission checks see the permission. A denial leaves it
            // ungranted, so the next launch asks again.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivered as the system's permission dialog result, so it reaches
        // onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
        return request.requestedPermissions;
    }

    /**
     * Compared by identity with the shadow's last request.
     */
    private static ShadowActivity.PermissionsRequest answered;

    /** Runs what the main looper and the common engine thread have queued, then lists the engine's log. */
    public static List<String> engine() {
        // The main looper runs first so that work it hands to the common thread is queued before
        // the latch.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch latch = new CountDownLatch(1);
        OFAndroidApp.invokeOnCommonThread(latch::countDown);
        try {
            // When the 10 seconds run out, the log is read as it stands.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        List<String> calls = new ArrayList<>();
        // Only the "Engine" tag is read. Each message is one call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Forgets what the engine was told so far. */
    public static void clearEngine() {
        // Drains pending work first, so calls still queued cannot land in the log after it is
        // cleared.
        engine();
        ShadowLog.clear();
    }
}
