/*
 * Stand-in for the Appnext ad SDK's rewarded video (an ad service that is not part of this
 * project): a full screen video whose end earns the reward.
 */
package com.appnext.ads.fullscreen;

import android.content.Context;

public class RewardedVideo extends FullScreenVideo {
    public RewardedVideo(Context context, String placementId) {
        super(context, placementId);
    }
}
