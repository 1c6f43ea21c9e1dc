package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: the members that ASAdManager calls. */
public class MobileAds
{
	public static final String TAG = "MobileAds";

	/** Completes later on the main thread, with no mediation adapters. */
	public static void initialize(Context context, OnInitializationCompleteListener listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
	}

	public static void setAppMuted(boolean muted)
	{
		Log.i(TAG, "app muted " + muted);
	}

	/**
	 * Ignores the configuration; the real SDK applies it to later ad requests.
	 */
	public static void setRequestConfiguration(RequestConfiguration configuration)
	{
	}
}
