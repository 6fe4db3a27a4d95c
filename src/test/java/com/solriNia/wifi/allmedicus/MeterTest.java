/*
 * Tests the meter downloads with the Meter.Usb and Meter.Link shadows in place. Each test seeds
 * the results file with OLD and lets the app download over the cable poll, an attached-cable start
 * or a Bluetooth connection. It then waits with await until the Meter object shows that the app
 * has finished. The expected file is the meter's three lines, newest first, above OLD, appearing
 * only once even after a second download, with the meter's clock set to today.
 */
package com.solriNia.wifi.allmedicus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Calendar;
import java.util.TimerTask;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Downloads from the meter stand-in over Bluetooth and the USB cable, and the cable-attached start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Meter.Usb.class, Meter.Link.class })
public class MeterTest extends AppCase {
	static final String OLD = "2026-12-20,100,0,08:00,M\n";

	static Meter three(int model) {
		// Three readings over two days, newest first.
		return new Meter(model).add(2026, 12, 24, 9, 30, 112).add(2026, 12, 23, 21, 5, 145).add(2026, 12, 23, 7, 45, 298);
	}

	static void await(BooleanSupplier done) throws Exception {
		// Runs the main looper and sleeps 10 ms up to 1500 times, about 15 seconds, so results
		// posted from background threads get handled. The final assert fails the test if the
		// condition never came true.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		idle();
		assertTrue(done.getAsBoolean());
	}

	static String lines(Meter meter) {
		return meter.line(0) + "\n" + meter.line(1) + "\n" + meter.line(2) + "\n" + OLD;
	}

	static void assertClockSetToNow(Meter meter) {
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), meter.clock[0]);
		// Only the date is compared, so a download that crosses a minute boundary cannot fail the
		// check; Calendar months start at 0.
		assertEquals(now.get(Calendar.MONTH) + 1, meter.clock[1]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), meter.clock[2]);
	}

	/** Downloads through the cable poll, then polls again: the second poll stops at the saved records. */
	void cableDownload(Meter meter) throws Exception {
		write(RESULTS, OLD);
		meter.plugIn();
		launch();
		await(() -> meter.clock != null);
		assertEquals(lines(meter), read(RESULTS));
		assertClockSetToNow(meter);
		// A claims count of 0 means the download has let go of the cable.
		await(() -> meter.claims.get() == 0);

		meter.clock = null;
		// Cancels the scheduled poll and runs one poll directly through cableStart. With the
		// records already saved, the file must not change.
		ReflectionHelpers.<TimerTask>getField(app, "cableTask").cancel();
		app.cableStart();
		await(() -> meter.clock != null);
		assertEquals(lines(meter), read(RESULTS));
	}

	@Test
	public void cableDownloadsAgm3000Records() throws Exception {
		Meter meter = three(3000);
		cableDownload(meter);
		// The third reading keeps its single-digit hour unpadded.
		assertEquals("2026-12-23,298,0,7:45,A", meter.line(2));
	}

	@Test
	public void cableDownloadsAgm4000Records() throws Exception {
		cableDownload(three(4000));
	}

	@Test
	public void cableAttachedStartShowsTheCable() throws Exception {
		Meter meter = three(3000);
		UsbDevice cable = meter.plugIn();
		launch(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, cable));
		assertEquals("HID SolriNia Cable (VID = 0x4d8 PID = 0x3f)", ShadowToast.getTextOfLatestToast());

		// the poll's download ends and lets go of the cable; the attached cable's worker keeps it and asks once told to send
		await(() -> meter.clock != null && meter.claims.get() == 1);
		ReflectionHelpers.<TimerTask>getField(app, "cableTask").cancel();
		// More headers after startSend show that the attached cable's worker asked the meter.
		int asked = meter.headers.get();
		ReflectionHelpers.<Demo>getField(app, "demo").startSend();
		await(() -> meter.headers.get() > asked);
	}

	@Test
	public void otherDevicesShowNothing() {
		UsbDevice other = new UsbDevice.Builder("/dev/bus/usb/001/003", 1, 2, 0, 0, 0, "x", "y", "1",
				new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
		launch(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, other));
		// A USB device that is not the cable raises no toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void bluetoothDownloadShowsTheValueAndAddsNewRecordsOnce() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		write(RESULTS, OLD);
		Meter meter = three(3000);
		launch();
		meter.connectBluetooth();
		await(() -> meter.clock != null && messages().contains("Download complete."));
		// messages() is also the failure text, so a failed check shows every dialog message.
		assertTrue(messages(), messages().contains("Glucose Result 112mg/dL."));
		await(() -> lines(meter).equals(read(RESULTS)));
		assertClockSetToNow(meter);

		meter.clock = null;
		meter.connectBluetooth();
		await(() -> meter.clock != null);
		// The pause gives a late duplicate write time to appear before the file is checked.
		Thread.sleep(300);
		assertEquals(lines(meter), read(RESULTS));
	}

	@Test
	public void bluetoothLinkLostMidwayLetsTheNextDownloadRun() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		write(RESULTS, OLD);
		Meter meter = three(3000);
		launch();
		// Looks up the app's listening server socket by its UUID in the shadow's map.
		BluetoothServerSocket server = Meter.Link.listening.get(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		BluetoothSocket lost = ((ShadowBluetoothServerSocket) shadowOf(server))
				.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
		// the meter sends its result and goes away
		Thread gone = new Thread(() -> {
			try {
				// Only the first reading is fed before the connection is abandoned.
				shadowOf(lost).getInputStreamFeeder().write(meter.record(0, false));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		gone.start();
		gone.join();
		await(() -> messages().contains("Glucose Result 112mg/dL."));
		// After the value message and a short pause, a full connection must still download all
		// three readings.
		Thread.sleep(500);
		meter.connectBluetooth();
		await(() -> lines(meter).equals(read(RESULTS)));
	}

	static String messages() {
		String text = "";
		// Collects the message of every shown AlertDialog, each followed by '|'.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog) text += shadowOf((AlertDialog) dialog).getMessage() + "|";
		return text;
	}

	@Test
	public void bluetoothOffOpensNoServer() {
		Meter.Link.listening.clear();
		launch();
		// With Bluetooth not switched on, launch opens no server socket but still shows the menu.
		assertTrue(Meter.Link.listening.isEmpty());
		assertNotNull(app.findViewById(R.id.ImgBtn1));
	}
}
