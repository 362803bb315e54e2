/*
 * Stand-in for the Facebook SDK's GraphRequestAsyncTask (a sign-in service that is not part of
 * this project). The stand-in graph needs no network: the request is answered on the main looper,
 * where the real task delivers its callback.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestAsyncTask {
    private final GraphRequest request;

    public GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    public GraphRequestAsyncTask execute() {
        // The request is answered on the main looper, whereas the SDK's task runs it off the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.run();
            }
        });
        return this;
    }
}
