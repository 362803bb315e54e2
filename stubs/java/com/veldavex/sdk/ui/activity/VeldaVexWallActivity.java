/*
 * Stand-in for the VeldaVex offer wall screen (an ad service that is not part of this project).
 * It shows which app and user the wall is for, from VeldaVexSettings; unconfigured, it closes.
 */
package com.veldavex.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.veldavex.sdk.VeldaVexSettings;

public class VeldaVexWallActivity extends Activity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, VeldaVexWallActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VeldaVexSettings settings = VeldaVexSettings.getInstance();
        if (settings.getAppId() == null) {
            finish();
            return;
        }
        TextView wall = new TextView(this);
        wall.setText("Offers for " + settings.getAppId() + " / " + settings.getPubId() + "\nuser " + settings.getUserId());
        setContentView(wall);
    }
}
