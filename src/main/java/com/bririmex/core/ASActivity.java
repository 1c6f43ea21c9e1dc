/*
 * Hosts the app: onCreate makes a RelativeLayout the whole content view, starts a HandlerThread
 * named ASCore behind the core Handler, and only then builds ASCore, so the view and
 * postRunnableCore already work when the core's constructor runs. The lifecycle callbacks pass
 * pause, resume and destroy on to ASCore.core's ad manager.
 */
package com.bririmex.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.RelativeLayout;

/**
 * The app's only activity: a RelativeLayout root for the game and the banner, the core thread,
 * and ASCore.core.
 */
public class ASActivity extends Activity
{
	private RelativeLayout m_view = null;
	private Handler m_coreHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_view = new RelativeLayout(this);
		setContentView(m_view);

		HandlerThread coreThread = new HandlerThread("ASCore");
		coreThread.start();
		m_coreHandler = new Handler(coreThread.getLooper());

		// The instance is not kept here; the constructor stores itself in ASCore.core, which the
		// lifecycle methods read.
		new ASCore(this);
	}

	public RelativeLayout view()
	{
		return m_view;
	}

	/**
	 * Runs the runnable on the core thread.
	 */
	public void postRunnableCore(Runnable runnable)
	{
		m_coreHandler.post(runnable);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ASCore.core.m_adManager.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ASCore.core.m_adManager.resume();
	}

	@Override
	protected void onDestroy()
	{
		ASCore.core.m_adManager.destroy();
		// quitSafely lets messages already due run before the core thread ends; later posts
		// through postRunnableCore are dropped.
		m_coreHandler.getLooper().quitSafely();
		super.onDestroy();
	}
}
