/*
 * Shows a full-screen house dialog with a store link and social media links. When items are for
 * sale, it adds an upgrade button priced at the cheapest item. showInterstitial is the entry
 * point: when nothing can be bought it only reports the interstitial as finished; otherwise it
 * shows the dialog on the main thread and queues the same notice. Each link or purchase changes
 * the OK label to the close text through updateOK.
 */
package com.bririmex.core;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ASInterstitial extends Dialog
{
	public static final String TAG = "ASInterstitial";
	
	public TextView m_ok;
	
	public ASInterstitial(Context activity)
	{
		super(activity, ASCore.getDefaultTheme());
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	public static void showInterstitial()
	{	
		if (ASCore.isPayable() == false)
		{
			ASCore.core.setInterstitialFinished();
			return;
		}
		
		Handler mainHandler = new Handler(ASCore.core.context().getMainLooper());
	 
		mainHandler.post(()->{

			Dialog dialog = new ASInterstitial(ASCore.core.context()); 
			dialog.setTitle("This Game");
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			
			// The finished notice is queued right after show(), so it does not wait for the user
			// to close the dialog.
			ASCore.setInterstitialFinishedQueued();
		});		
		
		// Tracked right after posting, without waiting for the dialog to be shown.
		ASCore.setTrackEvent("App", "InterstitialDlg", "", 0);
	}

	@Override
	public void onCreate(final Bundle icicle)
	{
		 setContentView(R.layout.as_interstitial);
    	 m_ok = findViewById(R.id.ok_text);
    	 
		 RelativeLayout ok = findViewById(R.id.ok);
		 ok.setOnClickListener((v)->{dismiss();});
		 
		 RelativeLayout more_games = findViewById(R.id.more_games);
		 more_games.setOnClickListener((v)->{ASCore.core.showStore();updateOK();});
		 
		 RelativeLayout buy = findViewById(R.id.buy);
		 TextView buyText = findViewById(R.id.buy_text);
		 
		 
		 try
		 {
			 ArrayList<Integer> list = new ArrayList<Integer>();
		     ASPaymentManager paymentManager = ASCore.core.paymentManager();
		     
		     // A null payment manager, an empty item list or any exception while reading prices
		     // hides the buy button; exceptions are also passed to ASCore.sendBug.
		     if (paymentManager != null)
		     {
			     // items sorted by price, the cheapest one is offered
			     SortedMap<Double, Integer> prices = new TreeMap<Double,Integer>();
			     for (int i=0;i<paymentManager.getItemCount();i++)
			     {
			    	double price = paymentManager.getPriceValue(i);
			    	// Keyed by price in a TreeMap, so the first entry is the cheapest; on equal
			    	// prices the higher index replaces the lower.
			    	prices.put(price,i);
			     } 	
	
			     for (Map.Entry<Double,Integer> entry : prices.entrySet())
			     {
			    	 list.add(entry.getValue());
			     }
		     }	
		     
		     if (list.size() == 0)
		    	 buy.setVisibility(View.GONE);
		     else
		     {
			     final int item = list.get(0);
			     buyText.setText("Upgrade "+paymentManager.getPrice(item));
			     
			     buy.setOnClickListener((v)->{
		
						paymentManager.getPro(item);
							
						updateOK();
						dismiss();
			     });
		     }
		 }
		 catch(Exception e)
		 {
			 ASCore.sendBug(e);
			 buy.setVisibility(View.GONE);
		 }
		 
		 TextView about_title = findViewById(R.id.about_title);

		 // Fallback title, kept when the package lookup fails or the label is empty.
		 String title = "This Game";
		 try
		 {
			 PackageManager pacMan = ASCore.core.context().getPackageManager();
		     ApplicationInfo ai = pacMan.getApplicationInfo( ASCore.core.context().getApplicationInfo().packageName, 0);
		     if (ai != null)
		     {
		         String name = pacMan.getApplicationLabel(ai).toString();
		         if (name.length() > 0)
		        	 title = name;
		     }
		 }
		 catch(Exception e)
		 {
			 
		 }
		 
		 about_title.setText(title);
		 
		 // Any failure leaves the image view as the layout defines it.
		 try 
		 {
				ImageView about_icon = findViewById(R.id.about_icon);
				PackageManager pm = ASCore.core.context().getPackageManager();

				String pkg = ASCore.core.context().getApplicationContext().getPackageName();
				Drawable icon = pm.getApplicationIcon(pkg);
				
				about_icon.setImageDrawable(icon);
		 }
		 catch(Exception e)
		 {
				
		 }

		 ImageView twitter = findViewById(R.id.twitter);
		 twitter.setOnClickListener((v)->{ASSocialMedia.openTwitter();updateOK();});
		 
		 ImageView youtube = findViewById(R.id.youtube);
		 youtube.setOnClickListener((v)->{ASSocialMedia.openYouTube();updateOK();});

		 ImageView facebook = findViewById(R.id.facebook);
		 facebook.setOnClickListener((v)->{ASSocialMedia.openFacebook();updateOK();});

		 ImageView instagram = findViewById(R.id.instagram);
		 instagram.setOnClickListener((v)->{ASSocialMedia.openInstagram();updateOK();});
	}
	
	/**
	 * Switches the OK button text to the close string once the user has followed a link or bought
	 * an item.
	 */
	public void updateOK () 
	{
		m_ok.setText(R.string.close);
	 }
	
}
