/*
 * Decides whether to ask a user who has not paid to buy the premium upgrade. The prompt appears
 * either as the in-app interstitial or as this dialog, which offers the cheapest purchasable item.
 * The last prompt's day and a first-time flag are kept in settings, so askForPremiumUpgrade spaces
 * prompts across sessions.
 */
package com.bririmex.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ASGetProDialogAsk extends Dialog
{
	private static final int DAYS_UNTIL_SHOW = 14;
	private static final int DAYS_UNTIL_FIRST_SHOW = 7;
	
	public static final String TAG = "AS GetProDialogAsk";  //$NON-NLS-1$
	public ASGetProDialogAsk(Context activity)
	{
		super(activity, ASCore.getDefaultTheme());
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	public static boolean askForPremiumUpgrade()
	{
		if (ASCore.isPayed())
			return false;
		
		if (ASCore.isPayable() == false)
			return false;
		
		int today = ASCore.core.dayID();
		
		// With no stored day, today is saved, so even the first prompt waits for the first-show
		// threshold counted from this first call.
		int dayId = ASCore.core.loadSetting("AskForPremiumUpgradeDay", -1);
		if (dayId == -1)
		{
			ASCore.saveSetting("AskForPremiumUpgradeDay", today);
			dayId = today;		
		}
		
		boolean isFirst =  (ASCore.core.loadSetting("AskForPremiumUpgradeFirst", 1) == 1);		
		
		int days = DAYS_UNTIL_SHOW;
		if (isFirst)
			days = DAYS_UNTIL_FIRST_SHOW;
		

		// Example: with the first-show threshold of 7, a result of 6 returns false, while 7 or
		// more shows the prompt and moves later checks to the 14-day threshold.
		int diff = ASCore.core.days(dayId, today);
		if (diff < days)
		{	
			ASCore.log(TAG,"Ask for premium dialog blocked: "+diff+ " / "+days+" days");
			return false;
		}
		
		// Both settings are saved before choosing how to show. The interval therefore restarts
		// even when the posted dialog is skipped because the activity is finishing, and the method
		// still returns true.
		ASCore.saveSetting("AskForPremiumUpgradeDay", today);
		ASCore.saveSetting("AskForPremiumUpgradeFirst", 0 );

		
		if (ASNativeCore.hasInAppInterstitial())
		{
			ASCore.core.showInAppInterstitial();
			return true;
		}

		Handler mainHandler = new Handler(ASCore.core.context().getMainLooper());
		 
		mainHandler.post(()->{

			if (ASCore.core.context().isFinishing() == false)
			{
				Dialog dialog = new ASGetProDialogAsk(ASCore.core.context()); 
				dialog.setTitle("Premium");
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);            
				dialog.show();
				
				ASCore.setInterstitialFinishedQueued();
			}
		});

		
		try
		{
			ASCore.setTrackEvent("Payment", "Ask", "", 0);
		}
		catch(Exception e)
		{
			
		}
				
		return true;		
	}
	
	public RelativeLayout m_buyButton; 
	public TextView m_price;
	@Override
	public void onCreate(final Bundle icicle)
	{
		 setContentView(R.layout.as_get_pro_ask);
		 
		 m_buyButton = findViewById(R.id.buy);
		 m_price = findViewById(R.id.buyPrice);
		 
	     ASPaymentManager paymentManager = ASCore.core.paymentManager();
	     // items sorted by price, the cheapest one is offered
	     SortedMap<Double, Integer> prices = new TreeMap<Double,Integer>();
	    
	     for (int i=0;i<paymentManager.getItemCount();i++)
	     {
	    	double price = paymentManager.getPriceValue(i);
	    	// put replaces on equal keys, so among items with the same price only the one with the
	    	// higher index stays.
	    	prices.put(price,i);
	     } 	

	     ArrayList<Integer> list = new ArrayList<Integer>();
	     for (Map.Entry<Double,Integer> entry : prices.entrySet())
	     {
	    	 list.add(entry.getValue());
	     }	
	     
	     // With nothing to sell, the dialog closes itself once it is up (a dismiss within onCreate,
	     // before show() has finished, would be ignored).
	     if (list.size() == 0)
	     {
	    	new Handler(getContext().getMainLooper()).post(this::dismiss);
	    	return;
	     } 
	     
	     // The first entry in the TreeMap's ascending key order has the lowest price.
	     final int item = list.get(0);
	     
	     m_price.setText(paymentManager.getPrice(item));
	     m_buyButton.setOnClickListener((v)->{

				paymentManager.getPro(item);
					
				dismiss();
	     });
	     
		 RelativeLayout ok = findViewById(R.id.ok);
		 ok.setOnClickListener((v)->{dismiss();});
	}	
}
