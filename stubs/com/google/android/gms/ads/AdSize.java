package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: the members that ASAdManager calls. */
public class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int m_width;
	private final int m_height;

	/** In dp. */
	public AdSize(int width, int height)
	{
		m_width = width;
		m_height = height;
	}

	/** The full width, and a height from 50 to 90 dp that grows with it. */
	private static AdSize anchoredAdaptive(int width)
	{
		// One fixed formula for every orientation; the real SDK picks the adaptive height for the
		// device and orientation.
		return new AdSize(width, Math.max(50, Math.min(90, width * 50 / 320)));
	}

	public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width)
	{
		return anchoredAdaptive(width);
	}

	public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context context, int width)
	{
		return anchoredAdaptive(width);
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width)
	{
		return anchoredAdaptive(width);
	}

	public int getHeightInPixels(Context context)
	{
		return Math.round(m_height * context.getResources().getDisplayMetrics().density);
	}

	public int getWidthInPixels(Context context)
	{
		return Math.round(m_width * context.getResources().getDisplayMetrics().density);
	}
}
