package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: the members that ASAdManager calls. */
public class LoadAdError extends AdError
{
	public LoadAdError(int code, String message, String domain)
	{
		super(code, message, domain);
	}
}
