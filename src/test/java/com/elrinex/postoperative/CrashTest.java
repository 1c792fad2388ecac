/*
 * Crashes a worker thread and checks that a report containing the exception is written to the
 * crash folder. The same exception object must also reach the handler installed before the app
 * started.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.elrinex.postoperative.cache.FileUtil;

public class CrashTest extends AppTestBase {

	/** What the system's own handler (the one the app finds at start) receives. */
	private static final List<Throwable> handedOn = new ArrayList<Throwable>();

	@BeforeClass
	public static void systemHandler() {
		// Installed once before any test, so the app's handler finds it as the earlier handler to
		// pass crashes to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
	}

	@Test
	public void aCrashIsWrittenDownAndHandedOn() throws Exception {
		RuntimeException boom = new IllegalStateException("boom in a worker");
		Thread worker = new Thread(() -> { throw boom; });
		worker.start();
		// join waits until the worker has died and both handlers have run.
		worker.join();

		File[] reports = new File(FileUtil.CRASH_PATH).listFiles();
		// Exactly one report also means no other crash was written.
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(report.contains("java.lang.IllegalStateException: boom in a worker"));
		assertEquals(1, handedOn.size());
		assertTrue(handedOn.get(0) == boom);
	}
}
