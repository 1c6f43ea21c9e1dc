/*
 * Checks ASBug's reports against a local CrashReportServer, whose received reports queue up in
 * m_reports as field maps. Before each test the report URL points at that server and the default
 * uncaught handler is replaced by a recorder, so a crash does not end the test run; both are put
 * back afterwards. Crashes are thrown on new named threads so that the THREAD field can be
 * checked.
 */
package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import crashreport.CrashReportServer;

public class ASBugTest extends ASTestBase
{
	CrashReportServer server;
	final AtomicReference<Throwable> handedOn = new AtomicReference<>();
	Thread.UncaughtExceptionHandler previous;

	@Before
	public void startServer() throws Exception
	{
		server = new CrashReportServer(0);
		ASBug.m_reportUrl = server.url();
		previous = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before start(), so the handler ASBug sets up finds this recorder as the one to
		// hand crashes on to, as the tests expect.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
	}

	@After
	public void stopServer()
	{
		server.stop();
		// Restoring the handler keeps later tests from inheriting the one ASBug installed.
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	Map<String, String> awaitReport() throws Exception
	{
		AtomicReference<Map<String, String>> report = new AtomicReference<>();
		// poll does not block, so the report is fetched inside the loop and kept once found;
		// waitFor fails after 10 s with none.
		waitFor(() -> {
			if (report.get() == null)
				report.set(server.m_reports.poll());
			return report.get() != null;
		});
		return report.get();
	}

	static void crashIn(String threadName, Runnable crash)
	{
		new Thread(crash, threadName).start();
	}

	@Test
	public void uncaughtExceptionIsReported() throws Exception
	{
		start();
		crashIn("GameThread", () -> { throw new IllegalStateException("boom"); });

		Map<String, String> report = awaitReport();
		assertTrue(report.get("STACK").contains("IllegalStateException: boom"));
		// SYSTEM joins A-, the SDK level and the first supported ABI with dashes.
		assertEquals("A-" + Build.VERSION.SDK_INT + "-" + Build.SUPPORTED_ABIS[0], report.get("SYSTEM"));
		assertEquals("1", report.get("VERSION"));
		assertEquals("com.bririmex.core", report.get("APP"));
		assertEquals("GameThread", report.get("THREAD"));
		// Reporting does not swallow the crash: it still reaches the previous handler.
		waitFor(() -> handedOn.get() != null);
	}

	@Test
	public void nonFatalAndNativeErrorsAreReported() throws Exception
	{
		start();
		ASCore.sendBug(new RuntimeException("non-fatal"));
		Map<String, String> report = awaitReport();
		assertTrue(report.get("STACK").contains("RuntimeException: non-fatal"));
		assertEquals("com.bririmex.core", report.get("APP"));

		// The native info and stack are passed apart; STACK joins them as Info: plus the info, a
		// line of five dashes, then the stack.
		crashIn("NativeCrash", () -> ASBug.uncaughtExceptionInternal("SIGSEGV", "at Game.run", true));
		report = awaitReport();
		assertEquals("Info:SIGSEGV\n-----\nat Game.run", report.get("STACK"));
		assertEquals("NativeCrash", report.get("THREAD"));
	}

	@Test
	public void disabledReportsHandTheCrashOn() throws Exception
	{
		start();
		ASBug.setEnabled(false);
		crashIn("GameThread", () -> { throw new IllegalStateException("boom"); });

		waitFor(() -> handedOn.get() != null);
		assertEquals("boom", handedOn.get().getMessage());
		// Waits half a second for a report that must not arrive.
		assertNull(server.m_reports.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void httpRequestResultReachesTheGame() throws Exception
	{
		start();
		// The number given to ASHttpRequest comes back as the index of the game's HTTP result,
		// here 3.
		ASHttpRequest request = new ASHttpRequest(3);
		request.addValue("APP", "score & rank");
		request.send(server.url());

		waitFor(() -> count("ASNativeCore", "HTTP result 3: OK") == 1);
		// The value arrives unchanged, so the & did not split it into another field.
		assertEquals("score & rank", server.m_reports.poll().get("APP"));

		boolean[] ran = {false};
		new ASHttpRequest(() -> ran[0] = true).send(server.url());
		waitFor(() -> ran[0]);
	}

	@Test
	public void failedHttpRequestForwardsTheErrorText() throws Exception
	{
		start();
		// With the server stopped the request fails, and the game gets the error text in place of
		// a response, still under index 4.
		server.stop();
		new ASHttpRequest(4).send(server.url());

		waitFor(() -> count("ASNativeCore", "HTTP result 4: An error was encountered.") == 1);
	}
}
