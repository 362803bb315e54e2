/*
 * One-method string callback that declares five int constants; IAdsManager.init accepts these
 * callbacks keyed by int.
 */
package com.dalbelio.iad;

public interface IAdsManagerCallback {
	
	public static final int CheckBonus = 1;
	public static final int UpdateMusic = 2;
	public static final int EndShowAd = 3;
	public static final int TurnMusicOff = 4;
	public static final int InitAds = 5;
	
	public void callback (String data);
	
}
