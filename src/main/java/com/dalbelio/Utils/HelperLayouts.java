/*
 * Builds a splash screen and a waiting screen over one root layout and sends calls through to
 * them. The waiting screen is blocked while the splash is shown and unblocked when it is hidden.
 * At construction it measures the real screen and ranks the asset subfolders under "resolution" by
 * how close their WxH names come to the screen's aspect ratio. The splash screen receives that
 * ranking. Destroy releases both screens and the list.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HelperLayouts {
	private static final String TAG = "HelperLayouts";
    private static final void Log (String msg)
    {
        android.util.Log.e(TAG, msg);
    }
    
    SplashScreen splashScreen;
    WaitingScreen waitingScreen;

    
    private final ViewGroup rootLayout;
    private final Context context;
    private Utils.ScreenInfo screenInfo;
    /**
     * Pairs of (aspect-ratio distance, folder path ending in "/"), sorted so the best match comes
     * first; it is null if the asset listing failed.
     */
    private ArrayList<Pair<Float, String>> ratio;
    
    /**
     * The screen size and the ratio ranking must exist before the screens are built, because the
     * splash screen is given both.
     */
    public HelperLayouts (final Context context, final FrameLayout rootLayout, final String sTypeSplash)
    {
    	this.rootLayout = rootLayout;
    	this.context = context;    	    	
    	screenInfo = Utils.getRealDeviceSizeInPixels(this.context);
    	ratio = getRatio(this.context, screenInfo);
    	
    	
    	splashScreen = new SplashScreen(this.context, this.rootLayout, this.screenInfo, ratio, sTypeSplash);
    	waitingScreen = new WaitingScreen(this.context, this.rootLayout, this.screenInfo);
    }
    
    public void Destroy(){
    	if (null != ratio){
    		ratio.clear();
    		ratio = null;
    	}
        if (null != waitingScreen){
        	waitingScreen.destroy();
        	waitingScreen = null;
        }
        if (null != splashScreen){
        	splashScreen.destroy();
        	splashScreen = null;
        }
    }
    
    
    public boolean showWaiting(boolean show){
        return waitingScreen.showWaiting(show);
    }
    
    public void setProgress(float percent, String strMsg){
    	if (null != splashScreen)
    		splashScreen.setProgress(percent, strMsg);    	
    }
    
    public boolean splashIsSupport(){
    	return splashScreen.splashIsSupport();
    }
        
    /**
     * Blocking the waiting screen before showing the splash, and unblocking it before hiding it,
     * keeps the two from being shown on top of each other.
     */
    public boolean showSplash(boolean show){
    	if (show){
    		waitingScreen.blockWaiting(true);
    		return splashScreen.splashShow();
    	}
    	else{
    		waitingScreen.blockWaiting(false);
    		return splashScreen.splashHide();
    	}
    }
    
    public boolean splashIsShowing(){
    	return splashScreen.splashIsShowing();
    } 
    
    public String getTypeSplash(){
    	return splashScreen.getTypeSplash();
    }
    
    public boolean setTypeGameToSplash(String sNameSplash){
    	return splashScreen.setTypeSplash(sNameSplash);
    }
        
    /**
     * Returns null only when listing throws; an empty folder yields an empty list.
     */
    private static ArrayList<Pair<Float, String>> getRatio(final Context context, final Utils.ScreenInfo screenInfo){
    	final String sTypeFolder = "resolution";
        AssetManager assetManager = context.getResources().getAssets() ;
        String dirs[];
        try{
        	dirs = assetManager.list(sTypeFolder);
        }
        catch (IOException e){
        	dirs = null ;
        }
        
        if (null != dirs){
	        final ArrayList<Pair<Float, String>> ratio = new ArrayList<Pair<Float,String>>(); 
			// Example: a 1080×1920 screen gives 0.5625.
			float screenRatio = (float)screenInfo.mScreenWidth / (float)screenInfo.mScreenHeight;
			for (String s : dirs) {
				float w = 0;
				float h = 0;
				try{
					// A name such as "9x16" parses to 9 and 16. Anything that fails to parse
					// leaves w or h at 0 and is skipped below.
					String[] ratioResolution = s.toLowerCase ().split("x");
					w = Float.parseFloat(ratioResolution[0]);
					h = Float.parseFloat(ratioResolution[1]);
				} catch(Exception e){}
				
				if (w != 0 && h != 0){
					// With the 0.5625 screen, "9x16" scores 0 and "3x4" scores 0.1875, so "9x16"
					// ranks first.
					float r = w / h;
					ratio.add(new Pair<Float, String> (Float.valueOf(Math.abs(screenRatio - r)),  sTypeFolder + "/" + s+ "/"));
				}
			}
			// closest aspect ratio first
			Collections.sort(ratio, new Comparator<Pair<Float, String>>() {
	             @Override
	             public int compare(Pair<Float, String> a, Pair<Float,String> b) {
	                 // Ascending by distance, with equal distances treated as ties.
	                 return a.first > b.first ? 1 : a.first.equals(b.first) ? 0 : -1;
	             }
	         });
			
			return ratio;
        }
        return null;
	}
    
}
