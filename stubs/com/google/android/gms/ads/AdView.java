package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: the members that ASAdManager calls. */
public class AdView extends View
{
	public static final String TAG = "AdView";

	private String m_adUnitId = null;
	private AdListener m_listener = null;
	private boolean m_loading = false;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
		m_adUnitId = adUnitId;
	}

	/** The layout that holds the view gives its size. */
	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdListener(AdListener listener)
	{
		m_listener = listener;
	}

	/**
	 * Loads with no size set, as setAdSize is empty; the real AdView throws if the size or unit id
	 * is missing.
	 */
	public void loadAd(AdRequest request)
	{
		m_loading = true;
		request.answer(m_adUnitId, () -> {
			m_loading = false;
			setBackgroundColor(0xFFB0BEC5);
			m_listener.onAdLoaded();
		}, error -> {
			m_loading = false;
			m_listener.onAdFailedToLoad(error);
		});
	}

	public boolean isLoading()
	{
		return m_loading;
	}

	public ResponseInfo getResponseInfo()
	{
		return new ResponseInfo(AdView.class.getName());
	}

	public void pause()
	{
		Log.i(TAG, "pause");
	}

	public void resume()
	{
		Log.i(TAG, "resume");
	}

	public void destroy()
	{
		Log.i(TAG, "destroy");
	}
}
