package com.solriNia.wifi.allmedicus;

// Stand-in for the glucose meter (a device, not rebuilt): it holds the records a caller gives it and
// answers the app's commands over the USB HID cable (Robolectric UsbManager / UsbDeviceConnection
// shadows) and over Bluetooth RFCOMM (Robolectric Bluetooth shadows), in the AGM-3000 or AGM-4000
// record encoding that SolriNiaApp reads.

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

public class Meter {
	/** The meter on the cable, reached by {@link Usb}. */
	static volatile Meter attached;

	final int model;
	/** Records, newest first: year, month, day, hour, minute, value. */
	final List<int[]> records = new ArrayList<int[]>();
	/** The clock the app set last: year, month, day, hour, minute, second (null until set). */
	volatile int[] clock;
	/** Header requests answered, and the cable's interfaces claimed and not yet released. */
	final AtomicInteger headers = new AtomicInteger(), claims = new AtomicInteger();
	private final ByteArrayOutputStream command = new ByteArrayOutputStream();

	public Meter(int model) {
		this.model = model;
	}

	/** Adds a record older than those already held. */
	public Meter add(int year, int month, int day, int hour, int minute, int value) {
		records.add(new int[] { year, month, day, hour, minute, value });
		return this;
	}

	/** The diary line that the app writes for record i. */
	public String line(int i) {
		int[] r = records.get(i);
		return r[0] + "-" + r[1] + "-" + r[2] + "," + r[5] + ",0," + r[3] + ":" + r[4] + ",A";
	}

	/** Takes one command byte; returns the answer once a whole command with good checksums has come. */
	synchronized byte[] take(byte b) {
		if (command.size() == 0 && (b & 0xff) != 0x80) return null;
		command.write(b);
		byte[] c = command.toByteArray();
		if (c.length == 3 && (c[2] & 0xff) != (~c[1] & 0xff)) {
			command.reset();
			return null;
		}
		if (c.length < 3 || c.length < c[1] + 5) return null;
		command.reset();
		int n = c[1];
		byte[] sum = checksums(c, n + 3);
		if (sum[0] != c[n + 3] || sum[1] != c[n + 4]) return null;
		switch (c[3]) {
		case 0x00:
			headers.incrementAndGet();
			int count = records.size();
			return model == 3000 ? frame(0, count) : frame(0, count >> 8, count & 0xff, 4000 >> 8, 4000 & 0xff);
		case 0x01:
			int index = n == 2 ? c[4] & 0xff : (c[4] & 0xff) * 256 + (c[5] & 0xff);
			return index < records.size() ? record(index, n == 3) : null;
		case 0x04:
			clock = new int[] { 2000 + c[4], c[5], c[6], c[7], c[8], c[9] };
			return frame(4);
		default:
			return frame(c[3]);
		}
	}

	/** Record i as the meter sends it: date, value and time packed in two bytes each. */
	byte[] record(int i, boolean wide) {
		int[] r = records.get(i);
		int d1 = ((r[0] - 2000) << 1) | (r[1] >> 3), d2 = ((r[1] & 7) << 5) | r[2];
		int t1 = r[3] >> 2, t2 = ((r[3] & 3) << 6) | r[4];
		int v1 = (r[5] >> 8) & 3, v2 = r[5] & 0xff;
		return wide ? frame(1, i >> 8, i & 0xff, d1, d2, v1, v2, t1, t2) : frame(1, i, d1, d2, v1, v2, t1, t2);
	}

	/** 0x80, length, ~length, payload, then the two checksums. */
	static byte[] frame(int... payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = (byte) 0x80;
		f[1] = (byte) payload.length;
		f[2] = (byte) ~payload.length;
		for (int i = 0; i < payload.length; i++) f[3 + i] = (byte) payload[i];
		byte[] sum = checksums(f, payload.length + 3);
		f[f.length - 2] = sum[0];
		f[f.length - 1] = sum[1];
		return f;
	}

	/** Inverted XOR of the even and of the odd bytes before position end. */
	static byte[] checksums(byte[] f, int end) {
		int even = 0, odd = 0;
		for (int i = 0; i < end; i++) {
			if (i % 2 == 0) even ^= f[i];
			else odd ^= f[i];
		}
		return new byte[] { (byte) ~even, (byte) ~odd };
	}

	/** Plugs the meter's cable in: vendor 1240, product 63, interface 0 with endpoint 0 in and 1 out. */
	public UsbDevice plugIn() {
		attached = this;
		UsbInterface intf = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
		intf.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1) });
		UsbConfiguration conf = new UsbConfiguration(1, "meter", 0x80, 50);
		conf.setInterfaces(new Parcelable[] { intf });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1240, 63, 0, 0, 0, "meter", "HID cable",
				"1.0", new UsbConfiguration[] { conf }, "1", false, false, false, false, false)
				.build(new android.hardware.usb.IUsbSerialReader.Default());
		shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
				.addOrUpdateUsbDevice(device, true);
		return device;
	}

	/**
	 * Connects to the app's RFCOMM server on the serial-port UUID, sends the newest result and answers
	 * the app's commands until it ends the link. Returns the thread that serves it.
	 */
	public Thread connectBluetooth() {
		BluetoothServerSocket server = Link.listening.get(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		BluetoothSocket socket = ((ShadowBluetoothServerSocket) shadowOf(server))
				.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		final ShadowBluetoothSocket link = shadowOf(socket);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					OutputStream out = link.getInputStreamFeeder();
					InputStream in = link.getOutputStreamSink();
					out.write(record(0, false));
					out.flush();
					while (true) {
						// a pipe's reader wakes only each second unless the writer flushes: look often
						if (in.available() == 0) {
							Thread.sleep(5);
							continue;
						}
						byte[] answer = take((byte) in.read());
						if (answer == null) continue;
						out.write(answer);
						out.flush();
						if (answer[3] == 0x0b) return;
					}
				} catch (IOException e) {
				} catch (InterruptedException e) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** The cable's connection: what the app sends goes to the attached meter, its answers come back. */
	@Implements(UsbDeviceConnection.class)
	public static class Usb extends ShadowUsbDeviceConnection {
		private byte[] answer;

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				byte[] a = attached.take(buffer[0]);
				if (a != null) answer = a;
				return length;
			}
			if (answer == null) return -1;
			Arrays.fill(buffer, (byte) 0);
			System.arraycopy(answer, 0, buffer, 0, answer.length);
			answer = null;
			return length;
		}

		@Implementation
		protected boolean claimInterface(UsbInterface intf, boolean force) {
			attached.claims.incrementAndGet();
			return true;
		}

		@Implementation
		protected boolean releaseInterface(UsbInterface intf) {
			attached.claims.decrementAndGet();
			return true;
		}
	}

	/** The Bluetooth adapter: it keeps the server sockets that apps listen on, and opens none while off. */
	@Implements(BluetoothAdapter.class)
	public static class Link extends ShadowBluetoothAdapter {
		static final Map<UUID, BluetoothServerSocket> listening = new ConcurrentHashMap<UUID, BluetoothServerSocket>();

		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			if (!isEnabled()) throw new IOException("Bluetooth is off");
			BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
			listening.put(uuid, server);
			return server;
		}
	}
}
