/*
 * Base for the Robolectric tests: start() takes ASActivity through create, start and resume as the
 * system would, keeping the controller for later lifecycle calls. Tests change static settings of
 * ASCore, ASBug and ASNativeCore, which outlive a test, so the class-load values are put back
 * after each one. waitFor and idleCore bridge the paused main looper and the real core thread;
 * logs and count read ShadowLog by tag.
 */
package com.bririmex.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Starts the app as the host does and waits for what its threads do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ASTestBase
{
	static final String AD_ID = ASCore.m_adId;
	static final String FULLSCREEN_AD_ID = ASCore.m_fullscreenAdId;
	static final String REPORT_URL = ASBug.m_reportUrl;

	ActivityController<ASActivity> controller;
	ASActivity activity;

	ASActivity start()
	{
		controller = Robolectric.buildActivity(ASActivity.class).setup();
		return activity = controller.get();
	}

	@After
	public void restoreSettings()
	{
		ASCore.m_adId = AD_ID;
		ASCore.m_fullscreenAdId = FULLSCREEN_AD_ID;
		ASBug.m_reportUrl = REPORT_URL;
		ASBug.setEnabled(true);
		ASNativeCore.m_hasInAppInterstitial = false;
	}

	/** Runs the main looper until the condition holds, for up to 10 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// 200 rounds of 50 ms give the 10 s limit; each round idles the main looper, where the ad
		// classes answer, and the sleep lets the other threads move on.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checked once more so a timeout fails as an assertion instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until the core thread has done what was posted to it. */
	void idleCore() throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		// The core handler runs posts in order, so once this latch counts down, everything posted
		// before it has run.
		activity.postRunnableCore(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	static String logs(String tag)
	{
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.joining("\n"));
	}

	static long count(String tag, String text)
	{
		// Counts lines that contain the text, so part of a longer line also matches.
		return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
	}
}
