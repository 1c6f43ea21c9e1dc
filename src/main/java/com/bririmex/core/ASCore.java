/*
 * Holds the app-wide state behind the static ASCore.core, which the constructor sets before it
 * builds crash reporting, analytics, payments and ads, in that order. m_adId and m_fullscreenAdId
 * are read only when the constructor runs, so changing them affects only the next ASCore, while
 * m_adPosition is read at each addAdMobToView call. The static helpers use core without a null
 * check and need an ASCore to exist. Calls into ASNativeCore pass ad visibility, interstitial
 * completion and HTTP results on to the game.
 */
package com.bririmex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.concurrent.TimeUnit;

/**
 * The app's core, created by ASActivity. It creates and starts the services (crash reports,
 * analytics, payments, ads) and tells the game, through ASNativeCore, what they do.
 */
public class ASCore
{
	public static final String TAG = "ASCore";

	public static ASCore core = null;

	// settings
	public static String m_adId = "ca-app-pub-3940256099942544/6300978111";
	public static String m_fullscreenAdId = "ca-app-pub-3940256099942544/1033173712";
	public static String m_appType = "free";
	/** 0 top, 1 bottom. */
	public static int m_adPosition = 1;
	public static boolean m_startWithAdBanner = true;
	public static String m_storeUrl = "market://search?q=pub:Bririmex";

	/** 0 portrait, 1 landscape, other values the current orientation. */
	public int m_screenOrientation = 2;

	public final ASBug m_bug;
	public final ASFirebaseWrapper m_firebase;
	public final ASPaymentManager m_paymentManager;
	public final ASAdManager m_adManager;
	public boolean m_adVisible = false;

	private final ASActivity m_activity;

	public ASCore(ASActivity activity)
	{
		m_activity = activity;
		// Set before the services are built, so code they run during construction can already
		// reach ASCore.core.
		core = this;

		m_bug = new ASBug();
		m_bug.setAppData(activity);
		m_bug.setCoreData(this);

		m_firebase = new ASFirebase();
		m_firebase.init(activity, m_appType);

		m_paymentManager = new ASPaymentManager();

		m_adManager = new ASAdManager(m_adId, m_fullscreenAdId);
		m_adManager.init();
	}

	public ASActivity context()
	{
		return m_activity;
	}

	public static void log(String tag, String text)
	{
		Log.i(tag, text);
	}

	public static void logV(String tag, String text)
	{
		Log.v(tag, text);
	}

	public static void logE(String tag, String text)
	{
		Log.e(tag, text);
	}

	public static boolean isDebug()
	{
		if (core == null)
			return false;

		// Before any ASCore exists the answer is false; after that it is the debuggable flag from
		// the application info.
		return (core.context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * The store: 0 Google Play, 1 Amazon, 4 Huawei, 5 Samsung.
	 */
	public int system()
	{
		// Fixed at 0, so callers always get the Google Play case.
		return 0;
	}

	private SharedPreferences settings()
	{
		// All settings share one private preferences file named after TAG.
		return m_activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public int loadSetting(String name, int defaultValue)
	{
		return settings().getInt(name, defaultValue);
	}

	public static void saveSetting(String name, int value)
	{
		// apply writes to disk later, but a loadSetting in the same process already sees the new
		// value.
		core.settings().edit().putInt(name, value).apply();
	}

	public int dayID()
	{
		// Whole days since the Unix epoch, truncated: 129600000 ms (1.5 days) gives 1. The day
		// changes at UTC midnight, not local midnight.
		return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
	}

	public int days(int from, int to)
	{
		// Plain difference of two dayID values: days(19000, 19007) is 7, and it is negative when
		// to is earlier than from.
		return to - from;
	}

	public static int getDefaultTheme()
	{
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	private DisplayCutout displayCutout()
	{
		// The insets are null until the view is attached, and the cutout is null on a screen
		// without one; either way the safe area is 0.
		WindowInsets insets = m_activity.view().getRootWindowInsets();
		return insets == null ? null : insets.getDisplayCutout();
	}

	public int safeAreaTop()
	{
		DisplayCutout cutout = displayCutout();
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}

	public int safeAreaBottom()
	{
		DisplayCutout cutout = displayCutout();
		return cutout == null ? 0 : cutout.getSafeInsetBottom();
	}

	public boolean isStartWithAdBanner()
	{
		return m_startWithAdBanner;
	}

	public void addAdMobToView()
	{
		// m_adPosition is read now, so setting it before this call moves the banner.
		m_adManager.addToLayout(context().view(), m_adPosition);
	}

	public void setAdVisible(boolean visible)
	{
		// m_adVisible keeps the last state on the Java side, where ASCore code and tests read it.
		m_adVisible = visible;
		ASNativeCore.setAdVisible(visible);
	}

	/**
	 * Lets the game go on after an interstitial, ad or dialog.
	 */
	public void setInterstitialFinished()
	{
		ASNativeCore.setInterstitialFinished();
	}

	public static void setInterstitialFinishedQueued()
	{
		// Static entry for other threads: the call is posted to the core thread, so the game hears
		// of it there and not on the caller's thread.
		core.context().postRunnableCore(core::setInterstitialFinished);
	}

	public void showInAppInterstitial()
	{
		ASNativeCore.showInAppInterstitial();
	}

	/**
	 * Non-fatal report of the exception's stack trace.
	 */
	public static void sendBug(Exception e)
	{
		// The whole stack trace goes out as text; the exception is not rethrown.
		core.m_bug.sendError(Log.getStackTraceString(e));
	}

	public static void forwardHTTPRequestResult(int index, String result)
	{
		ASNativeCore.forwardHTTPRequestResult(index, result);
	}

	public static void setTrackEvent(String event, String category, String action, long value)
	{
		// Static shortcut to the analytics wrapper; needs ASCore.core.
		core.m_firebase.logEvent(event, category, action, value);
	}

	public ASPaymentManager paymentManager()
	{
		return m_paymentManager;
	}

	public static boolean isPayed()
	{
		return core.m_paymentManager.isPayed();
	}

	public static boolean isPayable()
	{
		// Payable means the store lists at least one item; with 0 items this is false even when
		// unpaid.
		return core.m_paymentManager.getItemCount() > 0;
	}

	public void showStore()
	{
		// If no app handles the market: URI, open logs the failure instead of throwing.
		ASSocialMedia.open(m_storeUrl);
	}
}
