package com.bririmex.core;

import android.util.Log;

/**
 * Stand-in for the game's native side, which is not part of this project: it takes what ASCore
 * hands the game and logs it.
 */
public class ASNativeCore
{
	public static final String TAG = "ASNativeCore";

	/** Whether the game has an interstitial of its own; false unless a test sets it. */
	public static boolean m_hasInAppInterstitial = false;

	public static boolean hasInAppInterstitial()
	{
		return m_hasInAppInterstitial;
	}

	public static void setAdVisible(boolean visible)
	{
		Log.i(TAG, "ad visible " + visible);
	}

	public static void setInterstitialFinished()
	{
		Log.i(TAG, "interstitial finished");
	}

	public static void showInAppInterstitial()
	{
		Log.i(TAG, "show in-app interstitial");
	}

	public static void forwardHTTPRequestResult(int index, String result)
	{
		Log.i(TAG, "HTTP result " + index + ": " + result);
	}
}
