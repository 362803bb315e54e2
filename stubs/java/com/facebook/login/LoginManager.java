/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service that is not part of this
 * project). A login opens the login screen for result (REQUEST_CODE). Answered RESULT_OK, as the
 * screen does when the user accepts, the permissions asked for are granted to the device's
 * account, which keeps its grants (in the app's preferences "com.facebook.login"; the real service
 * keeps them on its server), and the new current token carries them all; any other answer is a
 * cancel. The account's mail is the name of the device's first AccountManager account of the
 * Facebook app's type (none without one); its id is made once.
 */
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    static final int REQUEST_CODE = 64206;
    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static LoginManager instance;

    private final String userId = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;
    private Context context;
    private Set<String> asked;
    private String email;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Any permissions are taken here, whereas the SDK throws when a read login asks for a
        // publish permission, or a publish login for a read one.
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        context = activity.getApplicationContext();
        asked = new HashSet<String>(permissions);
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        email = accounts.length > 0 ? accounts[0].name : null;
        Intent screen = new Intent("com.facebook.LOGIN").putExtra("permissions", asked.toArray(new String[0]));
        activity.startActivityForResult(screen, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The login screen's answer, handed on by CallbackManager.onActivityResult. */
    public boolean onActivityResult(CallbackManager manager, int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE || manager != callbackManager || asked == null) {
            return false;
        }
        Set<String> granting = asked;
        asked = null;
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        SharedPreferences account = context.getSharedPreferences("com.facebook.login", Context.MODE_PRIVATE);
        Set<String> granted = new HashSet<String>(account.getStringSet("granted", Collections.<String>emptySet()));
        granted.addAll(granting);
        account.edit().putStringSet("granted", granted).apply();
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, email, granted);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
