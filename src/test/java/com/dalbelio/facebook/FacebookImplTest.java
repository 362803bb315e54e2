/*
 * Exercises Facebook sign-in, sharing and like checks through GameService. A Facebook account is
 * added to the shadow AccountManager, and then the game is started with every permission granted.
 * Each login screen the game opens is answered through the activity's onActivityResult.
 * TestApp.engine() then runs queued work and returns the callbacks sent to the engine, whose
 * space-separated fields the tests split and compare. setUp disconnects first because login
 * outlives a test, and clears the log so each test sees only its own calls.
 */
package com.dalbelio.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.TestApp;
import com.facebook.GraphRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Facebook sign-in and sharing, called on GameService as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookImplTest {
    /**
     * The account name expected back as the last field of a successful connect callback.
     */
    private static final String MAIL = "kim@example.com";
    /**
     * A share with message, link and picture. The share without a picture below is expected to
     * fail.
     */
    private static final String SHARE = "{\"message\":\"Hi\",\"link\":\"http://a.b/c\",\"picture\":\"http://a.b/p.png\"}";

    private GameActivity activity;
    private GameService service;

    @Before
    public void setUp() {
        // The account is added before started(), and a successful connect is expected to report
        // its name as the mail.
        shadowOf(AccountManager.get(TestApp.app())).addAccount(new Account(MAIL, "com.facebook.auth.login"));
        activity = TestApp.started();
        service = GameService.getInstance();
        service.disconnectFacebook(); // the SDK's login outlives a test
        TestApp.clearEngine();
    }

    /** Answers each login screen the game opens as the user does; returns how many there were. */
    private int answerLogins(int resultCode) {
        // Loops until no started-for-result screen is pending, because answering one login may
        // open the next. Calling engine() after each answer lets a follow-up screen be started
        // before the queue is checked again.
        int screens = 0;
        ShadowActivity.IntentForResult screen;
        while ((screen = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            shadowOf(activity).callOnActivityResult(screen.requestCode, resultCode, null);
            TestApp.engine();
            screens++;
        }
        return screens;
    }

    /**
     * The id the implementation saved, or "" when none is stored; disconnect is expected to leave
     * it "".
     */
    private String storedId() {
        return activity.getSharedPreferences("facebookImpl", 0).getString("facebook_id", "");
    }

    @Test
    public void connectReportsIdTokenAndMailThenDisconnectForgetsThem() {
        service.connectFacebook(11);
        // A connect from scratch needs two logins: one for email and one for public_profile.
        assertEquals("email, then public_profile", 2, answerLogins(Activity.RESULT_OK));

        // The callback fields are: name, request id, success flag, user id, token and mail.
        String[] call = TestApp.engine().get(0).split(" ");
        assertEquals("connectFacebookCallback 11 true", call[0] + " " + call[1] + " " + call[2]);
        assertEquals(storedId(), call[3]);
        assertFalse(call[3].isEmpty());
        // The token is checked only for length, since its value is not fixed by this test.
        assertTrue(call[4].length() > 8);
        assertEquals(MAIL, call[5]);
        assertTrue(service.isConnectedFacebook());

        service.disconnectFacebook();
        assertFalse(service.isConnectedFacebook());
        assertEquals("", storedId());
    }

    @Test
    public void cancelledLoginReportsFailure() {
        service.connectFacebook(12);
        assertEquals(1, answerLogins(Activity.RESULT_CANCELED));

        // On failure the id, token and mail fields are empty, which leaves three trailing spaces.
        assertEquals("connectFacebookCallback 12 false   ", TestApp.engine().get(0));
        assertFalse(service.isConnectedFacebook());
    }

    @Test
    public void connectAndSharePostsTheMessageAndAnIncompleteOneFails() {
        service.connectAndShareFacebook("{\"message\":\"Hi\",\"link\":\"http://a.b/c\",\"picture\":\"http://a.b/p.png\"}", 13);
        assertEquals("two read and two publish logins", 4, answerLogins(Activity.RESULT_OK));
        List<String> calls = TestApp.engine();
        // The connect callback is logged before the share callback.
        assertTrue(calls.get(0), calls.get(0).startsWith("connectFacebookCallback 13 true "));
        assertEquals("shareFacebookCallback 13 true", calls.get(1));

        TestApp.clearEngine();
        // A share without a picture fails at once and opens no login screen.
        service.shareFacebook("{\"message\":\"Hi\",\"link\":\"http://a.b/c\"}", 14);
        assertEquals(0, answerLogins(Activity.RESULT_OK));
        assertEquals("shareFacebookCallback 14 false", TestApp.engine().get(0));
    }

    @Test
    public void withAValidTokenConnectReportsAtOnceAndACancelledPublishDialogFailsTheShare() {
        service.connectFacebook(19);
        answerLogins(Activity.RESULT_OK);
        TestApp.clearEngine();

        // The token from the earlier connect lets the connect be reported without a login. Only a
        // single publish screen opens.
        service.connectAndShareFacebook(SHARE, 20);
        String connected = TestApp.engine().get(0);
        assertTrue(connected, connected.startsWith("connectFacebookCallback 20 true " + storedId() + " "));
        ShadowActivity.IntentForResult publish = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling that publish screen fails the share, and no further publish login is
        // requested.
        shadowOf(activity).callOnActivityResult(publish.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("shareFacebookCallback 20 false", TestApp.engine().get(1));
        assertNull("publish_pages is not asked again", shadowOf(activity).getNextStartedActivityForResult());

        TestApp.clearEngine();
        service.connectAndShareFacebook(SHARE, 21);
        // A later share asks for both publish logins again.
        assertEquals("the two publish logins", 2, answerLogins(Activity.RESULT_OK));
        assertEquals("shareFacebookCallback 21 true", TestApp.engine().get(1));
    }

    @Test
    public void likeCheckAnswersFromTheAccountsLikesAndResumeActivatesAppEvents() {
        service.connectFacebook(15);
        answerLogins(Activity.RESULT_OK);
        // Registers the URL that the like check should find among the account's likes.
        GraphRequest.addLike("http://a.b/liked");
        TestApp.clearEngine();

        service.checkLikeFacebook("http://a.b/liked", 16);
        // Liked and unliked URLs differ only in the flag; the message field stays empty.
        assertEquals("checkLikeFacebookCallback 16 true ", TestApp.engine().get(0));
        TestApp.clearEngine();
        service.checkLikeFacebook("http://a.b/other", 17);
        assertEquals("checkLikeFacebookCallback 17 false ", TestApp.engine().get(0));
        TestApp.clearEngine();
        service.checkLikeFacebook("no page", 18);
        // A value that is not a link reports false with the message "invalid link".
        assertEquals("checkLikeFacebookCallback 18 false invalid link", TestApp.engine().get(0));

        // The app id is looked up by name as a string resource. Starting the activity is expected
        // to have stored it in the app-events preferences.
        String appId = activity.getString(activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName()));
        assertEquals(appId, activity.getSharedPreferences("com.facebook.appevents", 0).getString("app_id", null));
    }
}
