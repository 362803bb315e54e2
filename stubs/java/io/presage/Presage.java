/*
 * Stand-in for the Presage ad SDK's entry point (an ad service that is not part of this project).
 * start opens the SDK for the context set before; ads can load after that.
 */
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage instance = new Presage();
    private Context context;
    private boolean started;

    public static Presage getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void start() {
        started = context != null;
    }

    public boolean isStarted() {
        return started;
    }
}
