package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: the members that ASAdManager calls. */
public interface AdapterStatus
{
	enum State
	{
		NOT_READY, READY
	}

	String getDescription();

	int getLatency();

	State getInitializationState();
}
