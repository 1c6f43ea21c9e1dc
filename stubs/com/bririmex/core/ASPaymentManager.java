package com.bririmex.core;

import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the store's billing, which is not rebuilt: it lists the items that a caller adds,
 * as the store's catalogue would, and answers unpaid. A purchase is started and never completes;
 * only a test's own call to setPayed makes it paid.
 */
public class ASPaymentManager
{
	public static final String TAG = "ASPaymentManager";

	private final ArrayList<String> m_prices = new ArrayList<>();
	private final ArrayList<Double> m_priceValues = new ArrayList<>();
	private boolean m_payed = false;

	public void addItem(String price, double priceValue)
	{
		m_prices.add(price);
		m_priceValues.add(priceValue);
	}

	public int getItemCount()
	{
		return m_prices.size();
	}

	public double getPriceValue(int item)
	{
		return m_priceValues.get(item);
	}

	public String getPrice(int item)
	{
		return m_prices.get(item);
	}

	public void getPro(int item)
	{
		Log.i(TAG, "purchase started: item " + item + " for " + getPrice(item));
	}

	public boolean isPayed()
	{
		return m_payed;
	}

	public void setPayed(boolean payed)
	{
		m_payed = payed;
	}
}
