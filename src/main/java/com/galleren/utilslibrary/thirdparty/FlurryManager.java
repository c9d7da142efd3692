/*
 * Wraps the Flurry analytics agent behind a lazily created singleton and one static on/off flag.
 * The first call to the three-argument getSharedInstance builds the instance, stores the flag and
 * starts a Flurry session only when that flag is true. Later calls return that same instance and
 * ignore their arguments, while the no-argument getter yields null until the three-argument one
 * has run. Every event, page-view and end-session call checks the flag at the moment of the call,
 * so setFlurryEnabled(false) silences them all.
 */
package com.galleren.utilslibrary.thirdparty;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager 
{
	
	/*************************************************************************************************************
	 ****************************************      INSTANCE    ***************************************************
	 *************************************************************************************************************/
	private static FlurryManager sharedInstance = null;
	/**
	 * Context, appKey and enableFlurry take effect only on the call that creates the instance; a
	 * later call passing false, for example, leaves the flag as it was.
	 */
	public static FlurryManager getSharedInstance(Context context, String appKey, boolean enableFlurry)
	{
		if(null == sharedInstance)
		{
			sharedInstance = new FlurryManager(context, appKey, enableFlurry);
		}
		
		return sharedInstance;		
	}
	public static FlurryManager getSharedInstance()
	{
		/*  Returns null if never initialized before  */
		return sharedInstance;		
	}
	
	/*************************************************************************************************************
	 ****************************************      PRIVATE     ***************************************************
	 *************************************************************************************************************/
	private static boolean flurryEnabled;
	
	/*************************************************************************************************************
	 ****************************************      LIFE-CYCLE  ***************************************************
	 *************************************************************************************************************/
	private FlurryManager(Context context, String appKey, boolean enableFlurry)
	{
		flurryEnabled = enableFlurry;
		
		if(enableFlurry)
		{
			FlurryAgent.onStartSession(context, appKey);	
		}
	}
	
	/*************************************************************************************************************
	 ****************************************      ACCESSORS   ***************************************************
	 *************************************************************************************************************/
	public boolean isFlurryEnabled()
	{
		return flurryEnabled;
	}
	public void setFlurryEnabled(boolean flurryEnabled)
	{
		// This changes only the shared flag and starts or ends no session, so enabling it after
		// construction with false lets later calls reach FlurryAgent although this class never
		// called onStartSession.
		FlurryManager.flurryEnabled = flurryEnabled;
	}

	/*************************************************************************************************************
	 ****************************************      PUBLIC API  ***************************************************
	 *************************************************************************************************************/

	public void postEvent(String flurryEventName, String flurryParamName, String flurryParamValue)
    {
		if(flurryEnabled)
		{
	    	// Packs the single name/value pair into a fresh map that becomes the event's
	    	// parameters.
	    	Map<String, String> flurryMap = new HashMap<String, String>();
			flurryMap.put(flurryParamName, flurryParamValue);
			FlurryAgent.logEvent(flurryEventName, flurryMap);
        }
    }
    
    public void postEvent(String flurryEventName)
    {
    	if(flurryEnabled)
		{
			FlurryAgent.logEvent(flurryEventName);
        }
    }
    
    public void onPageView()
    {
    	if(flurryEnabled)
		{
			FlurryAgent.onPageView();
        }
    }
    
    public void endSession(Context context)
    {
    	if(flurryEnabled)
		{
			// The flag is checked now, so this is skipped if it was turned off after a session was
			// started.
			FlurryAgent.onEndSession(context);
        }
    }
    
    
}
