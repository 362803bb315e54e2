/*
 * Stand-in for the Facebook SDK's AppEventsLogger (part of a sign-in service that is not part of
 * this project). activateApp records the activation of the app's Facebook app id (its
 * facebook_app_id string) in the preferences "com.facebook.appevents" (app_id, activations);
 * nothing is sent.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.SharedPreferences;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        int id = application.getResources().getIdentifier("facebook_app_id", "string", application.getPackageName());
        if (id == 0) {
            return;
        }
        SharedPreferences prefs = application.getSharedPreferences("com.facebook.appevents", 0);
        prefs.edit().putString("app_id", application.getString(id))
                .putInt("activations", prefs.getInt("activations", 0) + 1).apply();
    }
}
