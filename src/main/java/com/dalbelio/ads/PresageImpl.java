/*
 * Connects the ad manager to Presage interstitials. The constructor starts the shared Presage
 * instance with the activity's base context, then creates and loads one interstitial for
 * p_interstitial_id. After a close, the interstitial callback reloads at once. After "not
 * available" or an error, loadDelay schedules a single reload 30 seconds later. hasInterstitial
 * and showInterstitial go straight to the interstitial.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Handler;

import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

import io.presage.Presage;
import io.presage.ads.PresageInterstitial;
import io.presage.ads.PresageOptinVideo;
import io.presage.ads.optinvideo.RewardItem;

import java.util.Map;

public class PresageImpl extends AdBase {
    private static final String TAG = "PresageImpl";
    PresageInterstitial mInterstitial;
    PresageOptinVideo mVideo;

    public PresageImpl(Activity context, IAdsManager listener, Map<String, String> keys) {
        super(context, listener, PresageImpl.TAG);

        String interstitialId = keys.get("p_interstitial_id");
        if (!valid(interstitialId))   throw new Error("Presage fail , empty Keys");

        Presage.getInstance().setContext(context.getBaseContext());
        Presage.getInstance().start();

        mInterstitial = new PresageInterstitial(context, interstitialId);
        mInterstitial.setPresageInterstitialCallback(presageInterstitialCallback);
        mInterstitial.load();
    }

    private PresageInterstitial.PresageInterstitialCallback presageInterstitialCallback = new PresageInterstitial.PresageInterstitialCallback() {
        @Override
        public void onAdAvailable() { log("ad available"); }
        @Override
        public void onAdNotAvailable() {
            log("no ad available");
            loadDelay();
        }
        @Override
        public void onAdLoaded() { log("an ad in loaded, ready to be shown"); }
        @Override
        public void onAdDisplayed() { log("ad displayed");}
        @Override
        public void onAdClosed() {
            log("ad closed");
            // A closed ad is reloaded at once, without the 30 second delay used after failures.
            mInterstitial.load();
        }
        @Override
        public void onAdError(int errorCode) {
            log(String.format("error with code %d", errorCode));
            loadDelay();
        }

    };
    
    /**
     * 1 means no delayed reload is pending and 0 means one is. For example, an error followed by
     * "not available" within 30 s posts only one reload, and the flag returns to 1 once that
     * reload runs.
     */
    int has_end =1;
    // reloads the interstitial after 30 seconds, at most one pending reload at a time
    void loadDelay() {
    	if(has_end==0) return;
    	has_end=0;
    	new Handler(m_context.getMainLooper()).postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			mInterstitial.load();
    			has_end=1;
    		}}, 30*1000);
    }
    

		/**
		 * Opt-in video callback: displaying mutes music, closing restores music and loads the next
		 * video, errors schedule another load, and a reward reports the end of the video as true.
		 */
		private PresageOptinVideo.PresageOptinVideoCallback presageOptinVideoCallback
		  = new PresageOptinVideo.PresageOptinVideoCallback() {
		@Override
		public void onAdAvailable() { log("ad available"); }
		@Override
		public void onAdNotAvailable() {
		  log("no ad available");
		}
		@Override
		public void onAdLoaded() { log("an ad in loaded, ready to be shown"); }
		@Override
		public void onAdDisplayed() {
			log("ad displayed");
			m_listener.notify(IAdsManagerCallback.TurnMusicOff,"heyzap");
		  
		}
		@Override
		public void onAdClosed() {
		  log("ad closed");
		  m_listener.notify(IAdsManagerCallback.UpdateMusic, m_bonus);
		  mVideo.load();
		}
		@Override
		public void onAdError(int errorCode) {
		  log(String.format("error with code %d", errorCode));
			new Handler(m_context.getMainLooper()).postAtTime(new Runnable() {
				@Override
				public void run() {
					mVideo.load();
				}
			},30*1000);
		}
		@Override
		public void onAdRewarded(RewardItem rewardItem) {
		  log(rewardItem.toString());
		  __callback_end_video(true);
		}
	};

    @Override
    public boolean hasInterstitial() {
        // Availability comes straight from the interstitial's canShow(), with no separate loaded
        // flag.
        return mInterstitial.canShow();
    }

    @Override
    public void showInterstitial() {
        log("showInterstitial");
        mInterstitial.show();
    }

}
