/*
 * Lists the adapter's bonded devices, scans for others when the button is pressed, and bonds with
 * the one the user taps. The broadcast receiver appends each found device to mNewDevices and its
 * label to the second list's adapter in the same step, so a row's position is also its device's
 * index, and onItemClick relies on that. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.solriNia.wifi.allmedicus;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

/**
 * 블루투스 기기 연결 화면: 연결된 기기를 보여주고, 검색한 기기를 누르면 연결(페어링)합니다.
 */
public class Bt_pair extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	/**
	 * Holds the devices behind the rows of mNewDevicesArrayAdapter, in the same order; a
	 * placeholder row has no entry here.
	 */
	private final ArrayList<BluetoothDevice> mNewDevices = new ArrayList<BluetoothDevice>();
	String local_Language;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the layout by comparing the display name of the locale's language with the Korean
		// one; every other language gets the default layout.
		local_Language = getResources().getConfiguration().locale.getDisplayLanguage();
		if(local_Language.equals("한국어")) setContentView(R.layout.bt_pairing_kor);
		else setContentView(R.layout.bt_pairing);

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(this);
		Button scanButton = (Button) findViewById(R.id.bt_setting);
		scanButton.setOnClickListener(this);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before the Bluetooth check can return early, so onDestroy always has a
		// registration to undo.
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter, or with it switched off, the screen stays up with both lists empty.
		// mBtAdapter may then be null, which onClick and onDestroy check.
		if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
			// 블루투스가 꺼져 있으면 켜 달라고 요청
			Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_LONG).show();
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
			return;
		}
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		}
		if (pairedDevices.isEmpty()) mPairedDevicesArrayAdapter.add(getString(R.string.none_paired));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null) mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_setting && mBtAdapter != null && mBtAdapter.isEnabled()) {
			// 기기 검색 시작
			setTitle(R.string.scanning);
			findViewById(R.id.bttextView2).setVisibility(View.VISIBLE);
			// Both lists are emptied together so that positions stay aligned for the new scan;
			// this also drops any placeholder row left by the last scan.
			mNewDevicesArrayAdapter.clear();
			mNewDevices.clear();
			if (mBtAdapter.isDiscovering()) mBtAdapter.cancelDiscovery();
			mBtAdapter.startDiscovery();
		}
	}

	/**
	 * A tap on a placeholder row is ignored because its position falls past mNewDevices, for
	 * example the none-found row at position 0 while mNewDevices is empty. Otherwise discovery is
	 * stopped and bonding starts with the tapped device.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// 누른 기기와 연결(페어링)
		if (position >= mNewDevices.size()) return;
		mBtAdapter.cancelDiscovery();
		mNewDevices.get(position).createBond();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are left out because the first list already shows them, and a
				// device reported again during the same scan is not added twice.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED && !mNewDevices.contains(device)) {
					mNewDevices.add(device);
					mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitle(R.string.select_device);
				// The placeholder goes in only when the scan found nothing; the next scan's clear
				// removes it.
				if (mNewDevices.isEmpty()) mNewDevicesArrayAdapter.add(getString(R.string.none_found));
			}
		}
	};
}
