/*
 * Analytics interface that ASCore holds: it builds an ASFirebase, calls init once with the app
 * type, then reports screens, type changes and events.
 */
package com.bririmex.core;

import android.app.Activity;

/**
 * Analytics as ASCore sees it; ASFirebase sends it to Firebase.
 */
public abstract class ASFirebaseWrapper
{
	public abstract void init(Activity context, String appType);

	public abstract void setCurrentScreen(Activity context, String activityName);

	public abstract void setAppType(String apptype);

	public abstract void logEvent(String event, String category, String action, long value);
}
