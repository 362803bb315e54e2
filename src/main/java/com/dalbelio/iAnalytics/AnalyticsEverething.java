/*
 * Keeps the analytics interface without doing any work. Every init overload and lifecycle method
 * returns at once, setActivity does nothing, and both Event overloads return false whatever they
 * are given. The string constants name purchase details and the Events enum lists event kinds, but
 * no method here reads them.
 */
package com.dalbelio.iAnalytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;

public class AnalyticsEverething {
	
	public static final String InAppCurrency = "InAppCurrency";
	public static final String InAppName    = "InAppName";
	public static final String InAppPrice     = "InAppPrice";
	
	public static final String PurchaseData      = "PurchaseData";
	public static final String DataSignature    = "DataSignature";
	
	public enum Events {
		EVENT_BUY_INAPP	// when user buy a purchase in the game
	}

public void init(Activity mMainActivity, HashMap<String, Object> hParameters) 
{   
	return;	}


/**
 * Both overloads return false for any input, so a caller checking the result always sees the event
 * as not recorded.
 */
public boolean Event(String name, String value) 
{return false;}
public boolean Event(Events event, HashMap<String, String> values) 
{	
	  return false;
}



public void onResume(Activity mMainActivity)
{
}

public void onPause(Activity mMainActivity)
{
}

public void onStop(Activity mMainActivity)
{
	}
public void setActivity(Activity activity)  {	return;  }



public void init(Context context, HashMap<String, Object> hParameters) {
return;	}

public void init(Context context, Application myApplication, HashMap<String, Object> hParameters) 
{
return ; 	}

public void init(Application myApp, HashMap<String, Object> hParameters) 
{
	return ;

	} 

public void init(HashMap<String, Object> hParameters) 
{
	return ;

	} 

}
