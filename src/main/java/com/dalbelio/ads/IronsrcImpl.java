/*
 * Connects the ad manager to the ironSource offerwall. The constructor reads the app key and
 * placement names from keys, replacing them with default placements and a fixed key in DEBUG
 * builds. It initializes only the OFFERWALL unit and registers a listener. Credits that the
 * listener receives become points plus a bonus check. Resume and pause are passed on to the SDK
 * after the base class handles them.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Build;
import android.widget.FrameLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

import java.util.Map;

public class IronsrcImpl extends AdBase {
    private static final String TAG = "ironsrcImpl";
    String iron_app_key;
    FrameLayout mBannerPlaceholder;

    public IronsrcImpl(Activity context, IAdsManager listener, Map<String, String> keys) {
        super(context, listener, IronsrcImpl.TAG);
        // Unlike the other adapters, this check also rejects ICE_CREAM_SANDWICH itself, because it
        // uses <=.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) throw new Error("Peak not supposted current android sdk");
        iron_app_key = keys.get("iron_app_key");
        offerWallName = keys.get("iron_offerWallName");
        interstitialName = keys.get("iron_interstitialName");
        rewarderName = keys.get("iron_rewarderName");
        Integer.parseInt(keys.get("banner_place"));

        //debug
        if(DEBUG) {
            rewarderName = "DefaultRewardedVideo";
            interstitialName = "DefaultInterstitial";
            offerWallName = "DefaultOfferWall";
            iron_app_key = "YOUR_IRONSOURCE_APP_KEY";
        }

        // The check runs after the DEBUG override, so in DEBUG builds the fixed key is validated
        // instead of the supplied one.
        if (!valid(iron_app_key))  throw new Error("Peak fail , empty Keys");
        log("iron_app_key = " + iron_app_key);
        log("offerWallName = " + offerWallName);
        log("interstitialName = " + interstitialName);
        log("rewarderName = " + rewarderName);

        if(DEBUG) {
            IronSource.setAdaptersDebug(true);
            //Integration Validation In Process.
            IntegrationHelper.validateIntegration(m_context);
        }

        IronSource.init(m_context, iron_app_key, IronSource.AD_UNIT.OFFERWALL);
        IronSource.setOfferwallListener(mOfferwallListener);
        // Client-side callbacks deliver earned credits to onOfferwallAdCredited inside the app.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        IronSource.shouldTrackNetworkState(m_context, true);
    }

    String offerWallName;
    String interstitialName;
    String rewarderName;

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(m_context);
    }
    @Override
    public void onPause() {super.onPause();IronSource.onPause(m_context);}

    @Override
    public boolean hasOffer() {
        // Asks the SDK for a credit update, which arrives through the listener. The return value
        // reflects only availability.
        IronSource.getOfferwallCredits();
        return IronSource.isOfferwallAvailable();
    }

    @Override
    public void showOffer(){
        IronSource.showOfferwall(offerWallName);
    }

    OfferwallListener mOfferwallListener = new OfferwallListener() {

        @Override
        public void onOfferwallAvailable(boolean isAvailable) {
        }
        @Override
        public void onOfferwallOpened() {
        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            if(credits!=0){
                addPoints_(credits);
                m_listener.notify(IAdsManagerCallback.CheckBonus,"ironsrc");
                return true;
            }
            return false;
        }
        @Override
        public void onGetOfferwallCreditsFailed(IronSourceError error) {
        }
        @Override
        public void onOfferwallClosed() {
        }
        @Override
        public void onOfferwallShowFailed(IronSourceError error) {
        }
    };
}
