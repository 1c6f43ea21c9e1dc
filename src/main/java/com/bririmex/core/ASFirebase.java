/*
 * Sends analytics to Firebase Analytics: each public call is posted to the core through
 * postRunnableCore and carried out by the matching Int method. A call made while ASCore.core or
 * its context is null is dropped without notice. initInt creates the analytics instance once and
 * sets the app_type and app_country user properties. The screen and event methods return early
 * until that has happened, while setAppTypeInt relies on its catch instead.
 */
package com.bririmex.core;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ASFirebase extends ASFirebaseWrapper
{	
	public static final String TAG = "ASFirebase";  
    public FirebaseAnalytics m_firebaseAnalytics = null;
	 
    public void post(Runnable runnable)
	{
    	if (ASCore.core == null)
   	        return;

    	if (ASCore.core.context() == null)
   		 	return;
    	
		ASCore.core.context().postRunnableCore(runnable);
	}
	
	@Override
	public void init(final Activity context,final String appType)
	{        
		post(()->{initInt(context,appType);});
	}

	public void initInt(final Activity context,final String appType)
	{        
		// Repeat init calls return here, so the appType of the first call is kept; later changes
		// go through setAppType.
		if (m_firebaseAnalytics != null)
			return;
		
        m_firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (m_firebaseAnalytics == null)
        	return;
        
        m_firebaseAnalytics.setAnalyticsCollectionEnabled(true);
       
        m_firebaseAnalytics.setUserProperty("app_type", appType);
        
        setCountry();
        
    	ASCore.log(TAG,"Init");
	}
	
	public void setCountry()
	{

		try 
		{
			
			// The country comes from the current configuration locale; any failure records "NA"
			// instead.
			String country = ASCore.core.context().getResources().getConfiguration().locale.getCountry();
			m_firebaseAnalytics.setUserProperty("app_country", country);
		} catch (Exception e) 
		{
			ASCore.log(TAG,"Can't get the country code");
			m_firebaseAnalytics.setUserProperty("app_country", "NA");
		}

	}
	
	@Override
	public void setCurrentScreen(final Activity context,final String activityName)
	{        
		post(()->{setCurrentScreenInt(context,activityName);});
	}
	public void setCurrentScreenInt(final Activity context,final String activityName)
	{        
		if (m_firebaseAnalytics == null)
			return;
		
		Bundle bundle = new Bundle();
		bundle.putString("screen_name", activityName);
		
		m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		
		ASCore.log(TAG,"Set screen to " + activityName);
	}
	
	@Override
	public void setAppType(final String apptype)
	{
		post(()->{setAppTypeInt(apptype);});
	}
	public void setAppTypeInt(final String apptype)
	{
		try 
		{
			m_firebaseAnalytics.setUserProperty("app_type", apptype);
		} 
		catch (Exception e) 
		{
			ASCore.log(TAG,"Can't change app type");
		}
	}
	
	@Override
	public void logEvent(final String event,final String category,final String action,final long value)
	{	
		post(()->{logEventInt(event,category,action,value);});
	}
	public void logEventInt(String event,final String category,final String action,final long value)
	{
		if (m_firebaseAnalytics == null)
			return;
		
		Bundle params = new Bundle();
				
		// Texts of length 0 or 1 count as absent: they are left out of the bundle and shown as
		// "NA" in the log line.
		if (action.length() > 1)
			params.putString("item_action", action);
		
		if (category.length() > 1)
			params.putString("item_category", category);
	
		if (value != 0)
			params.putDouble("item_value", value);
		
		// event names are limited in length, the full text is kept as a parameter
		String key = event;
		// An event of 40 or more characters is logged under its first 39; e.g. a 45-character name
		// becomes a 39-character key with all 45 in full_text, while a 39-character name passes
		// unchanged.
		if (event.length() >= 40)
		{
			key = event.substring(0, 39);
			params.putString("full_text", event);
		}		
		
		m_firebaseAnalytics.logEvent(key,params);
		
    	try
    	{
    		String categoryText = category;
    		if (category.length() <= 1)
    			categoryText = "NA";

    		ASCore.log(TAG,"Log event: Key=" + (event.length() <= 1 ? "NA" : event)+", Category="+categoryText+", Action="+(action.length()<=1 ? "NA" : action)+", Value="+value);    		
    	}
    	catch (Exception e) 
    	{
    		ASCore.logE(TAG, "Error while printing debug info.");
		}

	}
}
