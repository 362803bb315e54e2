/*
 * Base for ad network adapters. show and has map each TypeAds value to overridable hooks whose
 * defaults report nothing available, so a subclass overrides only the formats it supports. It also
 * keeps a per-adapter reward counter in the default shared preferences, keyed by the adapter name.
 * Completed rewarded videos are passed to the IAdsManager listener with the bonus stored when the
 * video was shown, and logging is tagged with the adapter name and gated by DEBUG.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

public abstract class AdBase
{
	/**
	 * Returns true only for strings that are non-null, non-empty and not the literal "null".
	 */
	public static final boolean valid(String data) {
		try {
			if (data != null && !data.isEmpty())
				return data.compareTo("null") != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean DEBUG = false;
	
	/**
	 * Both banner values return whether a banner is loaded, whatever visibility was just set.
	 * Other formats return true only when the format was ready and its show hook ran. Debug falls
	 * through to default and so returns false when not ready.
	 */
	public boolean show(TypeAds typeAds,String bonus)
	{
		switch(typeAds)
		{
		case Banner_hide : 
			{
				this.setVisibleBanner(false);
				return this.hasLoadedBanner();
			}
		case Banner_visible : 
			{
				this.setVisibleBanner(true);
				return this.hasLoadedBanner();
			}
		case Interstitial : 
			{
				if(this.hasInterstitial())
				{
					this.showInterstitial();
					return true;
				}
			}break;
		case RewardedVideo : 
			if(this.hasVideo())
			{
				// Stored before showVideo so that __callback_end_video can hand it to the listener
				// when the video ends.
				m_bonus =  bonus;
				this.showVideo();
				return true;
			}
			break;
		case Offer : 
			if(this.hasOffer()){
				this.showOffer();
				return true;
			}break;
		case Debug:{
			if(this.hasShowingDebug()){
				this.showDebug();
				return true;
			}
		}
		default : break;
		
		}
		return false;
	}
	
	/**
	 * Reports readiness without showing anything; both banner values map to hasLoadedBanner.
	 */
	public boolean has(TypeAds typeAds){
		switch (typeAds)
		{
		case Banner_hide : case Banner_visible : return this.hasLoadedBanner();
		case Interstitial : return this.hasInterstitial();
		case RewardedVideo : return this.hasVideo();
		case Offer : return this.hasOffer();
		case Debug : return this.hasShowingDebug();
		default : break;
		}
		return false;
	}
	
	public enum TypeAds{
		RewardedVideo,
		Interstitial,
		Offer,
		Banner_visible,
		Banner_hide,
		Debug
	}

	public void showOffer(){}
	public void showVideo(){}
	public void showInterstitial(){}
	public void setVisibleBanner(boolean val){}
	public void showDebug(){}
	
	public boolean hasVideo(){return false;}
	public boolean hasOffer(){return false;}
	public boolean hasInterstitial(){return false;}
	public boolean hasLoadedBanner(){return false;}
	public boolean hasShowingDebug(){return false;}
	
	public void onResume(){} 
	public void onPause(){}
	public void onDestroy(){}
	public void onStart(){}
	public void onStop(){}
	
	public boolean onBackPressed(){return false;} 
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){}
	
	public String getName() {
		return AD_NAME;
	}
	
	/**
	 * Runs on a newly started thread, not on the caller's thread.
	 */
	public void runAfter(Runnable run) {
		new Thread(run).start();;
	}
	
	private void restart(){
		if(this.timer!=null)	this.timer.restart();
	}
	private long getMillis(){
		if(timer!=null) return this.timer.getMillis();
		return 0;
	}

	public final Activity m_context;
	public IAdsManager m_listener;
	protected String m_bonus;
	private TimerElapsed timer = null;
	private String AD_NAME = ""; 
	
	public boolean tested_ID = false;
	
	/**
	 * Built without a timer, so getMillis returns 0 and restart does nothing.
	 */
	public AdBase(Activity context,IAdsManager listener,String name) {
		AD_NAME = name;
		m_context = context;
		m_listener=listener;
		timer = null;
	}
	
	public AdBase(Activity context,IAdsManager listener,String name,boolean withTimer) {
		AD_NAME = name;
		m_context = context;
		m_listener=listener;
		if(withTimer) timer = new TimerElapsed();
		else timer = null;
	}
	
	public int getPoints(){return this.getPoints_();}
	public void spendPoints(){this.spendPoints_();}
	
	/**
	 * Only a successful end notifies the listener with EndShowAd and the bonus from the last
	 * RewardedVideo show; a failure sends nothing.
	 */
	public void __callback_end_video(boolean success){
		if (success) {
			m_listener.notify(IAdsManagerCallback.EndShowAd,m_bonus);
		}
	}
	
	public static long WAIT_TIME = 1000*30;
	/**
	 * Reads, adds and writes the counter stored under AD_NAME, so a stored 5 plus 3 becomes 8. It
	 * does nothing without a context.
	 */
	public void addPoints_(int points) {	
		if (m_context == null) return;
	    Log.i(AD_NAME, "addPoints "+points); 
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( m_context );
		int count = settings.getInt(AD_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		count += points;
		editor.putInt(AD_NAME, count);
		editor.commit();
	}
	public int getPoints_() {
		if (m_context == null) return 0;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( m_context );
		int count = settings.getInt(AD_NAME, 0);
		Log.i(AD_NAME, "getPoints "+count); 
		return count;
	}
	/**
	 * Resets the counter to 0 rather than subtracting a spent amount.
	 */
	public void spendPoints_() {
		if (m_context == null) return;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( m_context );
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(AD_NAME, 0);
		editor.commit();
	}

	/**
	 * The static log prints only when DEBUG is set, while log_force always prints.
	 */
	public static void log(String id,String msg) {
		if  (DEBUG) Log.i("AdManager "+id, msg);
	}
	public static void log_force(String id,String msg) {
		Log.i("AdManager "+id, msg);
	}
	public void log(String msg) {
		if  (DEBUG) Log.i("AdManager "+AD_NAME, msg);
	}
	
	/**
	 * Before restart the mark is 60000 ms of uptime. getMillis returns the absolute distance
	 * between the current uptime and the mark.
	 */
	public class TimerElapsed{
		Long timer = 0L;
		TimerElapsed(){timer = 1L*60*1000;}
		TimerElapsed(Long end){timer = end;}
		long getMillis(){ return Math.abs(SystemClock.uptimeMillis() - timer);}
		void restart(){timer = SystemClock.uptimeMillis();}
	}
}
