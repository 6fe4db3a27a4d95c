/*
 * Base class for the app's Robolectric tests. Before each test it empties the app's folder on
 * external storage. A test starts SolriNiaApp through launch and reaches other screens through
 * open. After the test, the app's timer tasks and its demo are stopped by reflection so their work
 * does not run into the next test. The dialog helpers run the main looper first, so any posted
 * work that shows or handles a dialog has already happened.
 */
package com.solriNia.wifi.allmedicus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Starts SolriNiaApp as the launcher does, on a clean /sdcard/allmedi, and stops its timers after. */
public abstract class AppCase {
	static final File DIR = new File("/sdcard/allmedi");
	static final File RESULTS = new File(DIR, "AMLKDr.txt");
	SolriNiaApp app;

	@Before
	public void clean() {
		// Only the files directly inside the folder are deleted; mkdirs then recreates the folder
		// if a test removed it.
		if (DIR.isDirectory()) for (File f : DIR.listFiles()) f.delete();
		DIR.mkdirs();
	}

	@After
	public void stopTimers() {
		if (app == null) return;
		for (String name : new String[] { "bluetoothTask", "cableTask" }) {
			// Fields are read by name; a task that was never scheduled is null and is skipped.
			TimerTask task = ReflectionHelpers.getField(app, name);
			if (task != null) task.cancel();
		}
		Demo demo = ReflectionHelpers.getField(app, "demo");
		if (demo != null) demo.close();
	}

	SolriNiaApp launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	SolriNiaApp launch(Intent intent) {
		app = Robolectric.buildActivity(SolriNiaApp.class, intent).setup().get();
		// The launcher start must open the splash screen first. Reading that intent here also
		// takes it off the queue, so the next getNextStartedActivity returns what the test itself
		// triggers.
		assertEquals(start_page.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		return app;
	}

	/** Taps a main-menu button and starts the screen that it asks for. */
	<T extends Activity> T open(int button, Class<T> screen) {
		app.findViewById(button).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Builds the screen from the exact intent the button produced, so its extras reach the
		// screen.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest alert dialog. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
