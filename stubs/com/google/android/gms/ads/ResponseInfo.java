package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: the members that ASAdManager calls. */
public class ResponseInfo
{
	private final String m_adapterClassName;

	public ResponseInfo(String adapterClassName)
	{
		m_adapterClassName = adapterClassName;
	}

	public String getMediationAdapterClassName()
	{
		return m_adapterClassName;
	}
}
