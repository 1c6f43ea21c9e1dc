package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: the members that ASAdManager calls. */
public class InterstitialAd
{
	private FullScreenContentCallback m_callback = null;

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback)
	{
		request.answer(adUnitId, () -> callback.onAdLoaded(new InterstitialAd()), callback::onAdFailedToLoad);
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback)
	{
		m_callback = callback;
	}

	/** Reports shown, then dismissed, later on the main thread. */
	public void show(Activity activity)
	{
		// Unlike the SDK, nothing is displayed; shown and dismissed fire together in one posted
		// task.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (m_callback == null)
				return;
			m_callback.onAdShowedFullScreenContent();
			m_callback.onAdDismissedFullScreenContent();
		});
	}

	public ResponseInfo getResponseInfo()
	{
		return new ResponseInfo(InterstitialAd.class.getName());
	}
}
