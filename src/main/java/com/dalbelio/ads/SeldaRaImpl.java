/*
 * Connects the SeldaRa SDK to AdBase. The constructor checks the app id string resource and
 * registers a callback on the shared SeldaRa instance. The video and offer-wall overrides forward
 * readiness checks and show calls to the SDK, passing the hosting activity. The state-change and
 * completion callbacks only log.
 */
package com.dalbelio.ads;

import android.app.Activity;

import com.seldara.android.SeldaRa;
import com.seldara.android.SeldaRaCallback;
import com.dalbelio.doodleads.R;
import com.dalbelio.iad.IAdsManager;

import java.util.Map;

/**
 * SeldaRa adapter that offers only rewarded video and the offer wall. Interstitials and banners keep
 * the base defaults, which report them unavailable.
 */
public class SeldaRaImpl extends AdBase {
        
        /**
         * These callbacks log through the inherited instance log, which prints only while
         * AdBase.DEBUG is true.
         */
        SeldaRaCallback seldaRaCallback = new SeldaRaCallback() {
                
                @Override
                public void onStandardVideoAdStateChanged(int state) {
                        SeldaRaImpl.this.log("onStandardVideoComplete " + state);
                }
                
                @Override
                public void onRewardedVideoAdStateChanged(int state) {
                        SeldaRaImpl.this.log("onRewardedVideoAdStateChanged " + state);
                }
                
                @Override
                public void onOfferWallStateChanged(int state) {
                        SeldaRaImpl.this.log("onOfferWallStateChanged " + state);
                }
                
                @Override
                public void onStandardVideoComplete() {
                        SeldaRaImpl.this.log("onStandardVideoComplete");
                }
                
                @Override
                public void onRewardedVideoComplete() {
                        SeldaRaImpl.this.log("onRewardedVideoComplete");
                }
                
                // Rewards accumulate in the stored counter under "SeldaRaImpl". getPoints reads the
                // counter and spendPoints clears it.
                @Override
                public void onRewardUser(int amount) {
                        SeldaRaImpl.this.log("onRewardUser " + amount);
                        addPoints_(amount);
                }
                
        
        };
        
        /**
         * Assigned in the constructor; the overrides below call it without a null check.
         */
        SeldaRa seldaRa = null;
        
        private static final String TAG = "SeldaRaImpl";
        
        /**
         * Registers the callback on the SeldaRa instance returned by SeldaRa.get(). Rewards reach
         * addPoints_ only through that callback.
         */
        public SeldaRaImpl(Activity activity,IAdsManager listener,Map<String, String> keys) {
                super(activity,listener,TAG);
                String seldaraAppId = m_context.getResources().getString(R.string.seldara_app_id);
                // Throws an Error when the app id resource is null, empty, "null" or "___". The
                // keys map is never read.
                if (!valid(seldaraAppId) || seldaraAppId.equals("___")) throw new Error("SeldaRaImpl fail no Keys");
                seldaRa = SeldaRa.get();
                seldaRa.registerCallback(seldaRaCallback);
        }
        
        /**
         * Readiness is asked of the SDK on every call, not cached.
         */
        @Override
        public boolean hasVideo() {
                return seldaRa.isRewardedVideoAdReady();
        }
        @Override
        public void showVideo() {
                // Nothing in this class calls __callback_end_video; rewards are recorded only when
                // the SDK calls onRewardUser.
                seldaRa.showRewardedVideoAd(this.m_context);
        }
        @Override
        public boolean hasOffer() {  
                return seldaRa.isOfferWallReady();
        }
        @Override
        public void showOffer() {
                seldaRa.showOfferWall(this.m_context);
        }
}
