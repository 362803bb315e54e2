/*
 * Declares a resource downloader: Init gives it an activity, a URL and a callback for state
 * changes with a percentage; the other methods read directories and streams by path and follow the
 * activity's lifecycle.
 */
package com.dalbelio.downloaderresources;

import android.app.Activity;

import java.io.InputStream;

/**
 * An optional downloader of the game's extra resources, loaded by class name.
 */
public interface IDownloaderResources {

    interface IDRCallback {
        enum StateDownloader {
            Process,
            SuccesVerification,
            FailVerification,
            FailLoad
        }

        void changeStateDownloader(StateDownloader state, float percent);
    }

    void Init(Activity activity, IDRCallback callback, String url);

    boolean isProcess();

    boolean isSupport();

    String[] getListDir(String path);

    InputStream getStream(String path);

    void onStart();

    void onStop();

    void onDestroy();
}
