package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: the members that ASAdManager calls. */
public class AdError
{
	private final int m_code;
	private final String m_message;
	private final String m_domain;

	public AdError(int code, String message, String domain)
	{
		m_code = code;
		m_message = message;
		m_domain = domain;
	}

	public int getCode()
	{
		return m_code;
	}

	public String getMessage()
	{
		return m_message;
	}

	public String getDomain()
	{
		return m_domain;
	}
}
