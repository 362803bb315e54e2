/*
 * Stand-in for the Appnext ad SDK's full screen video (an ad service that is not part of this
 * project): the video plays to its end when shown.
 */
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnVideoEnded;

public class FullScreenVideo extends Ad {
    private OnVideoEnded onVideoEnded;
    private boolean showClose = true;

    public FullScreenVideo(Context context, String placementId) {
        super(context, placementId);
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
        onVideoEnded = callback;
    }

    /**
     * The flag is only kept; no close button is drawn.
     */
    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    @Override
    protected void play() {
        if (onVideoEnded != null) onVideoEnded.videoEnded();
    }
}
