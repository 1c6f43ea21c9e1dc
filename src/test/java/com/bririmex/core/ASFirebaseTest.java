/*
 * Checks what analytics records, read back from the FirebaseAnalytics log tag; each check first
 * drains the core thread with idleCore so the work posted there has run.
 */
package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ASFirebaseTest extends ASTestBase
{
	@Test
	public void analyticsRecordsAppScreensAndEvents() throws Exception
	{
		start();
		idleCore();
		// Startup records the app type and the country as user properties.
		assertTrue(logs("FirebaseAnalytics").contains("user property app_type=free\nuser property app_country=US"));

		ASCore.core.m_firebase.setCurrentScreen(activity, "Menu");
		ASCore.core.m_firebase.setAppType("premium");
		ASCore.setTrackEvent("Level", "Game", "Start", 3);
		idleCore();

		String logs = logs("FirebaseAnalytics");
		assertTrue(logs.contains("event screen_view Bundle[{screen_name=Menu}]"));
		assertTrue(logs.contains("user property app_type=premium"));
		assertEquals(1, count("FirebaseAnalytics", "event Level "));
		assertTrue(logs.contains("item_action=Start"));
		assertTrue(logs.contains("item_category=Game"));
		// The long value 3 is logged as the double 3.0.
		assertTrue(logs.contains("item_value=3.0"));
	}

	@Test
	public void longNamesAreCutAndEmptyValuesLeftOut() throws Exception
	{
		start();
		String name = "LevelCompletedWithAllStarsInTheSecondWorld";
		ASCore.setTrackEvent(name, "", "x", 0);
		idleCore();

		// The 42-character name is cut to its first 39 characters and kept whole in full_text; the
		// Bundle holds nothing else, so the empty category, the action and the zero value are all
		// absent.
		assertEquals(1, count("FirebaseAnalytics", "event " + name.substring(0, 39) + " Bundle[{full_text=" + name + "}]"));
	}
}
