package com.dalbelio.doodleeverything;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start (not part of the test suite): installs it, launches GameActivity from the
 * launcher intent, answers each permission request as a user who allows it, and prints what the
 * engine stand-in received. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        GameActivity activity = TestApp.launch().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        ShadowActivity.PermissionsRequest request;
        while ((request = shadow.getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            System.out.println("The game asks for " + String.join(", ", request.requestedPermissions) + ": allowed");
            shadowOf(TestApp.app()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        System.out.println("What the engine received:");
        for (String call : TestApp.engine()) {
            System.out.println("  " + call);
        }
    }
}
