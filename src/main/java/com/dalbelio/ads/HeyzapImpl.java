/*
 * Connects the app's ad manager to the Heyzap SDK. The constructor starts the SDK, finds the
 * banner container, fetches video, incentivized and interstitial ads, builds a banner, then
 * registers one status listener for both video kinds. When a video shows, music is turned off;
 * when it hides, the end of the video is reported, new ads are fetched and music is restored. The
 * banner state (loaded flag, requested visibility, error count) is shared by setVisibleBanner and
 * the banner listener under m_bannerLock. The placeholder stays hidden until a banner has loaded
 * and visibility has been requested.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.BannerOptions;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;
import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

import java.util.Map;

public class HeyzapImpl extends AdBase{
    private static final String TAG = "HeyzapImpl";

	private String PUBLISHER_ID="YOUR_HEYZAP_PUBLISHER_ID";

    public HeyzapImpl(Activity context, IAdsManager listener, Map<String, String> keys) {
        super(context, listener ,HeyzapImpl.TAG);
		String heyzapId = keys.get("heyzap_id");
        if(!valid(heyzapId)) throw new Error("Heyzap fail , empty Keys");

        // With tested_ID set, heyzap_id must still pass the check above but is not used: the SDK
        // starts on a fixed test id and opens its test activity.
        if(tested_ID) {
            HeyzapAds.start("YOUR_HEYZAP_TEST_PUBLISHER_ID", m_context, 1);
            HeyzapAds.startTestActivity(m_context);
            log("HeyzapImpl tested_ID");
        } else {
            PUBLISHER_ID = heyzapId;
            HeyzapAds.start(PUBLISHER_ID, m_context);
            log("HeyzapImpl "+PUBLISHER_ID);
        }

		// Integer.parseInt throws NumberFormatException when this key is missing or not a number,
		// so the constructor fails here.
		int placeholderId = Integer.parseInt(keys.get("heyzap_bannerPlaceholder"));

		// The placeholder must be found here, before initBanner below adds the banner view into
		// it.
		mBannerPlaceholder = m_context.findViewById(placeholderId);
		
		fetch();
		
		//Init Banner
		initBanner();
		
		IncentivizedAd.setOnStatusListener(statusListener);
		VideoAd.setOnStatusListener(statusListener);

        HeyzapAds.setNetworkCallbackListener(new HeyzapAds.NetworkCallbackListener() {
            @Override
            public void onNetworkCallback(String network, String event) {
                log(network+" "+event);
            }
        });
	}

    /**
     * Registered for IncentivizedAd and VideoAd only, so interstitials never reach these handlers.
     */
    private HeyzapAds.OnStatusListener statusListener = new HeyzapAds.OnStatusListener() {
		@Override
		public void onAvailable(String tag) {}
		@Override
		public void onFailedToFetch(String tag) {}
		@Override
		public void onFailedToShow(String tag) {}
		@Override
		public void onShow(String tag) {
            m_listener.notify(IAdsManagerCallback.TurnMusicOff,"heyzap");
		}

		@Override
		public void onClick(String tag) {}
		@Override
		public void onHide(String tag) {
            // Reports true for a plain VideoAd as well as an incentivized one, then fetches again
            // so the hidden ad is replaced.
            __callback_end_video(true);
			fetch();
			m_listener.notify(IAdsManagerCallback.UpdateMusic, m_bonus);
		}
		@Override
		public void onAudioStarted() {}
		@Override
		public void onAudioFinished() {}
	};

	/**
	 * Runs at construction and after each hide.
	 */
	private void fetch(){
		VideoAd.fetch();
		IncentivizedAd.fetch();
		InterstitialAd.fetch();
	}

    @Override
    public void showDebug () {
        log("start Heyzap debug");
        HeyzapAds.startTestActivity(m_context);
    }
	
	@Override
	public boolean onBackPressed(){
		return HeyzapAds.onBackPressed();
	}
	
	@Override
	public boolean hasInterstitial(){
		return InterstitialAd.isAvailable();
	}
	
	@Override
	public boolean hasVideo() {
		// Incentivized ads win over plain video, in the same order that showVideo uses.
		Boolean r =IncentivizedAd.isAvailable();
		if(!r) r = VideoAd.isAvailable();
		return r;
	}
	
	@Override
	public void showVideo(){
		log("showVideo");
		// Shows nothing when neither kind is available.
		if(IncentivizedAd.isAvailable()){
			IncentivizedAd.display(m_context);
		} else if (VideoAd.isAvailable()){
			VideoAd.display(m_context);
		}
	}
	
	@Override
	public void showInterstitial() {
		log("showInterstitial");
		InterstitialAd.display(m_context);
	}
    @Override
    public boolean hasShowingDebug (){ return true;}

    @Override
    public boolean hasLoadedBanner()  {
        return m_bannerHasLoaded;
    }

    /**
     * err_count counts banner errors since the last restart from setVisibleBanner. A successful
     * load does not reset it.
     */
    final int max_err_count=5;
    int err_count =0;

        @Override
        public void setVisibleBanner(boolean visible){
            synchronized (m_bannerLock) {
                this.m_banner_visible =visible;
                // Before a load, only the requested visibility is kept, and onAdLoaded applies it
                // later. Asking to show the banner after retries have stopped resets the count and
                // starts a new banner.
                if(!m_bannerHasLoaded ) {
                    if (visible && err_count >= max_err_count) {
                        err_count=0;
                        initBanner();
                    }
                    return;
                }

                if(visible) {
                    mBannerPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    mBannerPlaceholder.setVisibility(View.GONE);
                }
            }
        }
    
    /**
     * Removing the previous banner first keeps at most one banner view in the placeholder across
     * retries and restarts.
     */
    private void initBanner() {
		rmBanner();
		m_bannerAdView = new BannerAdView(m_context);
    	mBannerPlaceholder.addView(m_bannerAdView);
		m_bannerAdView.setBannerListener(mBannerListener);
		m_bannerAdView.load();
		mBannerPlaceholder.setVisibility(View.GONE);
		BannerOptions bannerOptions = m_bannerAdView.getBannerOptions();
		bannerOptions.setAdmobBannerSize(HeyzapAds.CreativeSize.BANNER_HEIGHT_50);
	}
    
    
    //implement Banner
    
     FrameLayout mBannerPlaceholder = null;
     BannerAdView m_bannerAdView =null;
     Boolean m_bannerHasLoaded =false;
     // The banner state's lock: m_bannerHasLoaded itself is reassigned, so it can't be one.
     final Object m_bannerLock = new Object();
    boolean m_banner_visible=false;

     HeyzapAds.BannerListener mBannerListener = new HeyzapAds.BannerListener() {
            @Override
            public void onAdError(BannerAdView adView, HeyzapAds.BannerError error) {
                log("banner error " + error.getErrorMessage());
                // With max_err_count 5, errors 1 to 4 each schedule a new banner 5000 ms later.
                // The 5th error schedules nothing.
                synchronized (m_bannerLock) {
                    err_count ++;
                    m_bannerHasLoaded=false;
                    if(err_count>=max_err_count)
                        return;
                }
                new Handler(m_context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initBanner();
                    }
                }, 5000);
            }

            @Override
            public void onAdLoaded(BannerAdView adView) {
                log("banner loaded");
                synchronized (m_bannerLock) {
                    m_bannerHasLoaded = true;
                    // Applies a visibility request made through setVisibleBanner before the banner
                    // had loaded.
                    if(m_banner_visible) mBannerPlaceholder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClicked(BannerAdView adView) { }
        };

        /**
         * Detaches and destroys the current banner. It does nothing when there is none.
         */
        public void rmBanner(){
		if(m_bannerAdView!=null) {
            mBannerPlaceholder.removeView(m_bannerAdView);
            m_bannerAdView.destroy();
            m_bannerAdView =null;
        }
	}
}
