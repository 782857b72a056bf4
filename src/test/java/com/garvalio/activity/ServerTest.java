/*
 * Base class for tests that need the app's server. Each test gets its own copy of the data folder
 * in a JUnit temporary folder, so an upload that rewrites data.txt never reaches the next test.
 * Subclasses also get waitFor, for work that finishes on other threads, and background, for
 * reading which image a view shows.
 */
package com.garvalio.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Starts the stand-in server on a free port, over a copy of its data, and points Doim at it. */
public abstract class ServerTest {
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	HttpServer server;
	File data;

	@Before
	public void startServer() throws Exception {
		data = temp.newFolder("data");
		for (File f : new File("stubs/server/data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		// Port 0 lets the system pick a free port; the port actually bound is read back from the
		// server's address.
		server = StandInServer.start(0, data.toPath());
		Doim.Server = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the main looper until the background work has made cond true. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Gives up after 200 rounds about 25 ms apart, roughly five seconds plus idle time, then
		// fails the test.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	static int background(View v) {
		// Reads which drawable resource a view's background was inflated from, so tests compare
		// images by resource id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
