/*
 * Checks the house interstitial dialog and the premium upgrade prompt against the payment manager,
 * which starts unpaid and lists only the items a test adds. Dialogs are shown through the main
 * looper, so each test idles it before taking the dialog from ShadowDialog, and opened links are
 * read back as the activity's next started intents. The prompt's timing rests on a day stamp saved
 * under AskForPremiumUpgradeDay, which tests move back to make days pass.
 */
package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ASDialogsTest extends ASTestBase
{
	void startWithItems()
	{
		start();
		// The items go in falling price, so a dialog that offers item 1 at 0.99 picked the
		// cheapest, not simply the first.
		ASCore.core.paymentManager().addItem("$1.99", 1.99);
		ASCore.core.paymentManager().addItem("$0.99", 0.99);
	}

	static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	void assertOpens(String url)
	{
		// getNextStartedActivity consumes the intent, so each call checks the next link opened, in
		// order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void houseDialogOffersTheCheapestUpgradeAndLinks() throws Exception
	{
		startWithItems();
		// the host's package manager has the app's icon
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), activity.getDrawable(R.drawable.icon));
		ASInterstitial.showInterstitial();
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Core Game", text(dialog, R.id.about_title));
		assertNotNull(((ImageView) dialog.findViewById(R.id.about_icon)).getDrawable());
		assertEquals("Upgrade $0.99", text(dialog, R.id.buy_text));
		// The game is released while the dialog is still showing, through the core thread, so that
		// thread is drained before counting.
		idleCore();
		assertEquals(1, count("ASNativeCore", "interstitial finished"));

		// Opening more games turns the OK button's text into Close, so the earlier text is saved
		// first.
		String okText = text(dialog, R.id.ok_text);
		dialog.findViewById(R.id.more_games).performClick();
		assertOpens(ASCore.m_storeUrl);
		assertEquals("Close", text(dialog, R.id.ok_text));
		assertFalse(okText.equals("Close"));

		int[] links = {R.id.twitter, R.id.youtube, R.id.facebook, R.id.instagram};
		String[] urls = {ASSocialMedia.m_twitterUrl, ASSocialMedia.m_youTubeUrl, ASSocialMedia.m_facebookUrl, ASSocialMedia.m_instagramUrl};
		for (int i = 0; i < links.length; i++)
		{
			dialog.findViewById(links[i]).performClick();
			assertOpens(urls[i]);
		}

		// Buying starts a purchase of the cheaper item and closes the dialog.
		dialog.findViewById(R.id.buy).performClick();
		assertEquals("purchase started: item 1 for $0.99", logs("ASPaymentManager"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void houseDialogWithNothingToSellReleasesTheGameAtOnce()
	{
		start();
		ASInterstitial.showInterstitial();
		shadowOf(Looper.getMainLooper()).idle();

		// With no items no dialog is built at all, and the game is released at once.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, count("ASNativeCore", "interstitial finished"));
	}

	static void stampDaysAgo(int days)
	{
		// The stamp is a dayID; today minus days makes the last prompt look that many days old.
		ASCore.saveSetting("AskForPremiumUpgradeDay", ASCore.core.dayID() - days);
	}

	/** No prompt today nor when the stamp is days - 1 old; at days old it opens, and that dialog is returned. */
	static Dialog promptOnlyAfter(int days)
	{
		assertFalse(ASGetProDialogAsk.askForPremiumUpgrade());
		// One day short of the interval still gives false, which pins the boundary: for 7, a stamp
		// 6 days old is refused and one 7 days old opens the prompt.
		stampDaysAgo(days - 1);
		assertFalse(ASGetProDialogAsk.askForPremiumUpgrade());
		stampDaysAgo(days);
		assertTrue(ASGetProDialogAsk.askForPremiumUpgrade());
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void upgradePromptComesAfter7DaysThenEvery14() throws Exception
	{
		startWithItems();
		// The first prompt comes after 7 days; once it has been shown, the next needs 14.
		Dialog dialog = promptOnlyAfter(7);
		assertEquals("$0.99", text(dialog, R.id.buyPrice));
		dialog.findViewById(R.id.buy).performClick();
		assertEquals("purchase started: item 1 for $0.99", logs("ASPaymentManager"));
		assertFalse(dialog.isShowing());

		dialog = promptOnlyAfter(14);
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void upgradePromptSkipsPaidAndUnsellableAndPrefersTheGamesInterstitial()
	{
		start();
		assertFalse(ASGetProDialogAsk.askForPremiumUpgrade());
		// Shown with nothing to sell, the prompt dismisses itself once the main looper runs.
		Dialog empty = new ASGetProDialogAsk(activity);
		empty.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(empty.isShowing());

		ASCore.core.paymentManager().addItem("$0.99", 0.99);
		ASCore.core.paymentManager().setPayed(true);
		assertFalse(ASGetProDialogAsk.askForPremiumUpgrade());

		ASCore.core.paymentManager().setPayed(false);
		// With the game's own interstitial available, a due prompt hands over to it: the game is
		// asked once, and the latest dialog is still the one shown above, so no new dialog opened.
		ASNativeCore.m_hasInAppInterstitial = true;
		stampDaysAgo(7);
		assertTrue(ASGetProDialogAsk.askForPremiumUpgrade());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("ASNativeCore", "show in-app interstitial"));
		assertEquals(empty, ShadowDialog.getLatestDialog());
	}
}
