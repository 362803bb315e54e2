package com.dalbelio.doodleeverything;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        String[] asked;
        // The loop ends when answerPermissions returns null. A request that was already answered
        // returns null too, so the loop cannot answer the same request forever.
        while ((asked = TestApp.answerPermissions(activity, true)) != null) {
            System.out.println("The game asks for " + String.join(", ", asked) + ": allowed");
        }
        System.out.println("What the engine received:");
        for (String call : TestApp.engine()) {
            System.out.println("  " + call);
        }
    }
}
