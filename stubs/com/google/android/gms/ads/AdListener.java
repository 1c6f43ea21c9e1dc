package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: the members that ASAdManager calls. */
public abstract class AdListener
{
	public void onAdFailedToLoad(LoadAdError adError)
	{
	}

	public void onAdLoaded()
	{
	}
}
