/*
 * Starts the app through ASTestBase and checks that ASCore.core is tied to the activity, that the
 * activity's RelativeLayout is the content view's first child, that every service exists, and that
 * lifecycle calls reach the banner.
 */
package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class ASCoreTest extends ASTestBase
{
	@Test
	public void appStarts() throws Exception
	{
		start();

		assertNotNull(ASCore.core);
		assertEquals(activity, ASCore.core.context());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(activity.view(), content.getChildAt(0));
		assertNotNull(ASCore.core.m_bug);
		assertNotNull(ASCore.core.m_firebase);
		assertNotNull(ASCore.core.paymentManager());
		assertNotNull(ASCore.core.m_adManager);

		// what the screen shows once the banner is up
		waitFor(() -> ASCore.core.m_adVisible);
		// Only prints the root's children for whoever reads the test output; nothing here is
		// asserted.
		for (int i = 0; i < activity.view().getChildCount(); i++)
		{
			View child = activity.view().getChildAt(i);
			System.out.println("shows " + child.getClass().getSimpleName() + " at " + child.getTop() + ", " + child.getWidth() + "x" + child.getHeight()
					+ (child.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}
	}

	@Test
	public void pauseResumeAndDestroyReachTheAds() throws Exception
	{
		start();
		waitFor(() -> ASCore.core.m_adVisible);

		// The calls run in lifecycle order, so the AdView logs one line each, in that order.
		controller.pause().resume().destroy();

		assertEquals("pause\nresume\ndestroy", logs("AdView"));
		assertTrue(logs("AdManager").contains("destroy ad view"));
	}
}
