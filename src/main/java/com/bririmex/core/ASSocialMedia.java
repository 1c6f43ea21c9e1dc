/*
 * Opens fixed profile URLs with an ACTION_VIEW intent started from ASCore.core's activity. Each
 * open method differs only in its static URL, which can be replaced before the call.
 */
package com.bririmex.core;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's pages on the social networks.
 */
public class ASSocialMedia
{
	public static String m_twitterUrl = "https://twitter.com/bririmex";
	public static String m_youTubeUrl = "https://www.youtube.com/@bririmex";
	public static String m_facebookUrl = "https://www.facebook.com/bririmex";
	public static String m_instagramUrl = "https://www.instagram.com/bririmex";

	public static void openTwitter()
	{
		open(m_twitterUrl);
	}

	public static void openYouTube()
	{
		open(m_youTubeUrl);
	}

	public static void openFacebook()
	{
		open(m_facebookUrl);
	}

	public static void openInstagram()
	{
		open(m_instagramUrl);
	}

	static void open(String url)
	{
		try
		{
			// Any failure, such as no app for the URI or a null ASCore.core, is caught and only
			// logged, so a tap never crashes the game.
			ASCore.core.context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (Exception e)
		{
			ASCore.logE("ASSocialMedia", "can't open " + url);
		}
	}
}
