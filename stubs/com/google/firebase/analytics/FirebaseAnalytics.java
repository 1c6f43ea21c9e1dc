package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which is not served here: it logs what it receives.
 */
public class FirebaseAnalytics
{
	public static final String TAG = "FirebaseAnalytics";

	public static class Event
	{
		public static final String SCREEN_VIEW = "screen_view";
	}

	public static FirebaseAnalytics getInstance(Context context)
	{
		// A new object each call, unlike Firebase, which returns one shared instance.
		return new FirebaseAnalytics();
	}

	public void setAnalyticsCollectionEnabled(boolean enabled)
	{
		Log.i(TAG, "collection enabled " + enabled);
	}

	public void setUserProperty(String name, String value)
	{
		Log.i(TAG, "user property " + name + "=" + value);
	}

	public void logEvent(String name, Bundle params)
	{
		Log.i(TAG, "event " + name + " " + params);
	}
}
