package com.solriNia.wifi.allmedicus;

// The start (no test): runs SolriNiaApp under Robolectric as the launcher icon would, lets its timers
// run, and prints the main screen and the diary files. -Dmeter=usb or -Dmeter=bluetooth attaches the
// meter stand-in holding three records.

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Meter.Usb.class, Meter.Link.class })
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String meter = System.getProperty("meter", "");
		Meter stand_in = new Meter(3000).add(2026, 12, 24, 9, 30, 112).add(2026, 12, 23, 21, 5, 145)
				.add(2026, 12, 23, 7, 45, 98);
		if (meter.equals("usb")) stand_in.plugIn();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SolriNiaApp app = Robolectric.buildActivity(SolriNiaApp.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Thread link = meter.equals("bluetooth") ? stand_in.connectBluetooth() : null;
		for (int i = 0; i < 300 || (link != null && link.isAlive() && i < 1500); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		int[] buttons = { R.id.ImgBtn1, R.id.ImgBtn2, R.id.ImgBtn3, R.id.ImgBtn4, R.id.ImgBtn5, R.id.ImgBtn6,
				R.id.ImgBtn7, R.id.ImgBtn8, R.id.ImgBtn9 };
		System.out.println("Main screen:");
		for (int id : buttons) System.out.println("  [" + ((Button) app.findViewById(id)).getText() + "]");
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog) System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getMessage());
		if (stand_in.clock != null) System.out.println("Meter clock set to " + java.util.Arrays.toString(stand_in.clock));
		for (String name : new String[] { "AMLKDr.txt", "Name.txt" }) {
			System.out.println("/sdcard/allmedi/" + name + ":");
			System.out.println(new String(Files.readAllBytes(Paths.get("/sdcard/allmedi", name)), "UTF-8"));
		}
	}
}
