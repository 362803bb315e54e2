/*
 * Offers the ad manager's interface with no ad network behind it. init keeps neither the keys nor
 * the callbacks, so nothing here ever calls an IAdsManagerCallback. Every show, notify and
 * lifecycle method is empty, and every has check and onBackPressed return false.
 */
package com.dalbelio.iad;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class IAdsManager {
	

	public void init(Activity activity, 
			Map<String, String> keys, 
			Map<Integer, IAdsManagerCallback> callbacks) {
		
	}
	
	/**
	 * Reports 0 points for any name, and spendPoints changes nothing.
	 */
	public int getPoints(String name) {
		return 0;
	}
	
	public void spendPoints(String name) {

	}
	
	public void showVideo(String id, String type) {

	}
	
	public void showOffer(String id) {

	}
	
	public void showBanner(String id, boolean animate) {

	}
	
	public void showInterstitial(String id) {
	}
	
	public void showDebug(String id) {
	}
	
	public boolean hasDebug(String id) {
		return false;
	}
	
	public void notify(int id, String data) { }
	
	public boolean hasBanner(String id) {
		return false;
	}

	public boolean hasInterstitial(String id) {
		return false;
	}

	public boolean hasOffer(String id) {
		return false;
	}

	public boolean hasVideo(String id) {
		return false;
	}
	
	public void onStart() { }

	public void onResume() { }

	public void onPause() { }

	public void onStop() { }

	public void onDestroy() { }

	public void onActivityResult(int requestCode, int resultCode, Intent data) { }

	public void initMediations(String mediationNames, String mediationPriors, int maxCount) { }

	/**
	 * Always returns an empty string.
	 */
	public String getFindedLibs() {
		return "";
	}

	public boolean onBackPressed() {
		return false;
	}

}
