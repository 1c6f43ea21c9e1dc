/*
 * Drives ASAdManager through the app's real start, with ad classes that answer loads on the main
 * looper: filled for well-formed ad unit ids, failed for all others. Tests pick the outcome by
 * setting ASCore's static ad ids before start, and ASTestBase puts them back afterwards. Results
 * are read from the log lines of ASNativeCore, MobileAds, AdView and AdManager.
 */
package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;

import java.time.Duration;

public class ASAdManagerTest extends ASTestBase
{
	@Test
	public void bannerIsPlacedLoadedHiddenAndReset() throws Exception
	{
		start();
		// The banner only becomes visible after the init and load answers have run on the main
		// looper, so the test waits instead of asserting right after start.
		waitFor(() -> ASCore.core.m_adVisible);
		ASAdManager ads = ASCore.core.m_adManager;

		// Index 0 takes the banner to be the root's only child, which the child count at the end
		// also checks.
		View banner = activity.view().getChildAt(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// getRule gives 0 for an unset rule, so nonzero means the banner is bottom-aligned, from
		// m_adPosition 1.
		assertNotEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(ads.bannerSize(), params.height);
		assertEquals("ad visible true", logs("ASNativeCore"));

		ads.hideAdView(true);
		assertEquals(View.GONE, banner.getVisibility());
		ads.hideAdView(false);
		assertEquals(View.VISIBLE, banner.getVisibility());

		ASAdManager.useSound(true);
		assertEquals(1, count("MobileAds", "app muted false"));

		// Position 0 moves the same banner to the top; the child count of 1 shows it was laid out
		// again, not added a second time.
		ads.resetBanner(activity.view(), 0);
		params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertNotEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(1, activity.view().getChildCount());
	}

	@Test
	public void failedBannerLoadIsRetriedAfter30Seconds() throws Exception
	{
		ASCore.m_adId = "not-an-ad-unit-id";
		start();
		waitFor(() -> count("AdManager", "banner ad failed to load") == 1);

		// At 29 s of main-looper time, after a short real sleep and one more idle, there is still
		// only one failure, so the retry cannot come earlier than 30 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("AdManager", "banner ad failed to load"));

		// The last second reaches 30 s, where the retried load fails a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> count("AdManager", "banner ad failed to load") == 2);
	}

	@Test
	public void loadedInterstitialIsShownAndReleasesTheGame() throws Exception
	{
		start();
		waitFor(() -> count("AdManager", "interstitial ad loaded") == 1);

		ASCore.core.m_adManager.showFullscreenAd();
		waitFor(() -> count("ASNativeCore", "interstitial finished") == 1);
		// the next one is loaded as soon as the shown one appears
		waitFor(() -> count("AdManager", "interstitial ad loaded") == 2);
	}

	@Test
	public void withoutALoadedInterstitialTheGameOrTheHouseDialogTakesOver() throws Exception
	{
		ASCore.m_fullscreenAdId = "not-an-ad-unit-id";
		start();
		waitFor(() -> count("AdManager", "interstitial ad failed to load") == 1);

		// With no interstitial loaded, m_hasInAppInterstitial decides the fallback: true hands the
		// slot to the game's own interstitial.
		ASNativeCore.m_hasInAppInterstitial = true;
		ASCore.core.m_adManager.showFullscreenAd();
		assertEquals(1, count("ASNativeCore", "show in-app interstitial"));

		// the house dialog has nothing to sell here, so the game goes on at once
		ASNativeCore.m_hasInAppInterstitial = false;
		ASCore.core.m_adManager.showFullscreenAd();
		assertEquals(1, count("ASNativeCore", "interstitial finished"));
	}

	@Test
	public void withoutAFullscreenIdTheGameGoesOnAtOnce() throws Exception
	{
		// An empty id is its own case: the assertion right after the call shows that the game is
		// released synchronously, with no load to wait for.
		ASCore.m_fullscreenAdId = "";
		start();

		ASCore.core.m_adManager.showFullscreenAd();
		assertEquals(1, count("ASNativeCore", "interstitial finished"));
	}
}
