package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: the members that ASAdManager calls. */
public class AdRequest
{
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}

	/**
	 * Answers a load later on the main thread: filled for an ad unit id of the ad service's form
	 * (ca-app-pub-<16 digits>/<10 digits>), else failed with ERROR_CODE_INVALID_REQUEST.
	 */
	public void answer(String adUnitId, Runnable filled, Consumer<LoadAdError> failed)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			// Only the id's form decides here; with the real SDK a well-formed id can still fail,
			// for example with no fill.
			if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d{16}/\\d{10}"))
				filled.run();
			else
				failed.accept(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId, "com.google.android.gms.ads"));
		});
	}
}
