/*
 * Finds and connects a Bluetooth board through a bound UBLService, keeping all state in static
 * fields so that it works with or without this screen open. On screen, the start button clears
 * earlier state and starts a scan. scanTickTask then counts down once a second, stops the scan and
 * rebuilds the list, and tapping a row posts connectTask. scanCallback receives the ready report,
 * picks the device, puts its name in the result and finishes the screen. In the background,
 * startScan posts firstScanTask, which scans until a device with the target name appears and then
 * calls connectDevice. defaultScan tells the shared callbacks which of the two modes is running.
 * ublService stays null until onServiceConnected, so a bind must come before any scan.
 */
package com.valririo.go;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belralor.ublservice.UBLService;
import com.belralor.ublservice.UblDeviceFoundListener;
import com.belralor.ublservice.UblScanListener;
import com.belralor.ublservice.UblServiceBinder;
import com.valririo.util.BaseListAdapter;
import com.valririo.util.Logs;

import java.io.Serializable;
import java.util.ArrayList;

public class BTBoardConnectActivity extends FragmentActivity {

	/**
	 * True from startScanDevice until one of the stop paths clears it; deviceFoundCallback uses
	 * false to stop a scan that still reports results.
	 */
	static boolean scanning = false;
	public static TextView scanStatusText;
	/**
	 * Ticks left in the scan phase. In firstScanTask it goes negative to count connect retries.
	 */
	public static int scanCountdown = 0;
	/**
	 * Size of foundDevices when scanTickTask last rebuilt the list.
	 */
	public static int shownDeviceCount = 0;
	/**
	 * Set to 1 once bindService has been called, so unbindUblService knows whether to unbind, even
	 * before the service connects.
	 */
	public static int serviceBound = 0;
	/**
	 * Set to 1 when onCreate launched the enable-Bluetooth prompt; the next start press then scans
	 * for 4 ticks instead of 10 and resets it.
	 */
	public static int enableRequested = 0;
	/**
	 * Row taps since the last start press; the first connect is posted after 200 ms and later ones
	 * after 2000 ms.
	 */
	public static int connectAttempts = 0;
	/**
	 * 1 in the background mode (startScan/firstScanTask), 0 on screen. deviceFoundCallback uses it
	 * to choose how to add a device, and scanCallback to choose whether to finish the screen.
	 */
	public static int defaultScan = 0;
	public static ArrayList<BtDevice> foundDevices = new ArrayList<BtDevice>();
	public static UBLService ublService = null;
	public static BtDevice selectedDevice = null;
	public static String selectedAddress = null;
	public static ListView deviceList;
	public static DeviceListAdapter deviceAdapter = null;
	/**
	 * The live screen, or null; the callbacks reach the UI only through it.
	 */
	public static BTBoardConnectActivity instance = null;
	/**
	 * One shared intent reused for every result, so a BtBoardName extra from an earlier pick stays
	 * when a later pick has no name.
	 */
	public static Intent resultIntent = new Intent();
	/**
	 * Created by startScan on the calling thread, so firstScanTask runs on that thread's looper.
	 */
	public static Handler handler = null;
	public static String targetName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_bt_board_connect);
		setTitle(R.string.bt_board_connect_text);
		startButton = (Button) findViewById(R.id.start_scan_btn);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels any background search, pending tick, running scan and pending connect
				// before the new scan starts.
				selectedDevice = null;
				if (handler != null) {
					handler.removeCallbacks(firstScanTask);
					handler = null;
				}
				deviceList.removeCallbacks(scanTickTask);
				if (ublService != null && scanning ) {
					ublService.stopScanDevice();
				}
				scanning = false;

				// After the enable prompt the first press scans about 4 s; later presses scan
				// about 10 s, one tick per second.
				if (enableRequested != 0) {
					scanCountdown = 4;
				} else {
					scanCountdown = 10;
				}
				enableRequested = 0;
				shownDeviceCount = 0;
				if (connectAttempts > 0) {
					deviceList.removeCallbacks(connectTask);
				}
				connectAttempts = 0;
				Logs.e("BTBoardConnectActivity", "press to startScanDevice");
				// selectedAddress is not cleared here, so the same address is disconnected again
				// on every press until a new one is chosen.
				if (ublService != null && selectedAddress != null) {
					ublService.disconnectDevice(selectedAddress);
				}
				// While the service has not connected yet, a press only resets state and starts
				// nothing.
				if (ublService != null) {
					scanStatusText.setText(R.string.label_finding_device);
					scanStatusText.setVisibility(View.VISIBLE);
					if (foundDevices != null) {
						foundDevices.clear();
					}
					if (deviceAdapter != null) {
						deviceAdapter.reset();
					}
					// The new adapter wraps the same foundDevices list, so addDevice's later
					// appends show after notifyDataSetChanged.
					deviceAdapter = new DeviceListAdapter(instance, foundDevices);
					deviceList.setAdapter(deviceAdapter);
					deviceList.postDelayed(scanTickTask, 1000);

					defaultScan = 0;
					// The listeners are set before startScanDevice so the first results already
					// reach these callbacks.
					ublService.deviceListener = scanCallback;
					ublService.scanListener = deviceFoundCallback;
					scanning = true;
					ublService.startScanDevice();
					Logs.e("BTBoardConnectActivity", "ready to startScanDevice");
				}
			}
		});

		// Below API 18 the dialog exits the process; instance, the list and the service are never
		// set up.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle("Error");
			alertDialogBuilder.setMessage("Support Android 4.3 or above only.");
			alertDialogBuilder.setNegativeButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							System.exit(0);
						}
					});
			alertDialogBuilder.show();
			return;
		}

		instance = this;

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Logs.e("BTBoardConnectActivity", "bluetooth adapter is null!");
			// With no adapter the button is disabled and neither the list nor the service is set
			// up.
			startButton.setEnabled(false);
			return;
		}

		if (!adapter.isEnabled()) {
			enableRequested = 1;
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 1; a cancel there finishes the screen in onActivityResult.
			startActivityForResult(enableBtIntent, 1);
		} else {
			enableRequested = 0;
		}

		deviceList = (ListView) findViewById(R.id.refresh_listview);
		deviceList.setDivider(null);
		deviceList.setOnItemClickListener(itemClickListener);

		scanStatusText = (TextView) findViewById(R.id.scan_result);
		bindUblService(this);

		Logs.e("BTBoardConnectActivity",
				"create bind service!!!!!!!!!!!!!!");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 cancelled ends the screen. Code 9 disconnects and drops the service reference and
		// selection but does not unbind, so serviceBound stays 1.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			finish();
			return;
		} else if (requestCode == 9) {
			if (selectedDevice != null) {
				ublService.disconnectDevice(selectedDevice.address);
			}
			ublService = null;
			selectedDevice = null;
			selectedAddress = null;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	//停止正在工作的线程
	@Override
	public void onDestroy() {
		try {
			Logs.e("BTBoardConnectActivity", "onDestroy !!");
			if (ublService!=null && scanning) {
				scanCountdown = 0;
				scanning = false;
				ublService.stopScanDevice();
				Logs.e("BTBoardConnectActivity", "onDestroy stopScanDevice");
			}
			// deviceList may be null if onCreate returned early; the catch then logs the exception
			// and the view references are still released below.
			deviceList.removeCallbacks(scanTickTask);
			deviceList.removeCallbacks(connectTask);
		} catch (Exception e) {
			Logs.e("BTBoardConnectActivity", e.getMessage());
		}
		// Lets go of this screen and its views, unless a newer one has already taken their place.
		if (instance == this) {
			instance = null;
			deviceList = null;
			scanStatusText = null;
			deviceAdapter = null;
		}
		super.onDestroy();
	}

	public static UBLService getUblService() {
		return ublService;
	}

	public static void clearSelection() {
		selectedDevice = null;
	}

	public static BtDevice getSelectedDevice() {
		return selectedDevice;
	}

	/**
	 * In firstScanTask's retry phase the countdown is negative, so this is then false.
	 */
	public static boolean isScanning() {
		return (scanning || scanCountdown > 0);
	}

	/**
	 * Returns -1 and clears the selection when Bluetooth is off or missing, otherwise 0. The scan
	 * runs in the background with no UI. firstScanTask polls 20 times at 360 ms, about 7.2 s, for a
	 * device named nameTargetBoard.
	 */
	public static int startScan(Activity activity, String nameTargetBoard) {
		int ret_value = 0;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			ublService = null;
			selectedDevice = null;
			selectedAddress = null;
			return -1;
		}

		if (ublService == null) {
			// The bind completes later, so ublService is usually still null here; firstScanTask
			// checks it on each tick and starts the scan once it arrives.
			BTBoardConnectActivity.bindUblService(activity);
			defaultScan = 1;
		}
		// unbindUblService removes firstScanTask from this handler, so it must be the one the task
		// posts to. A task still pending from an earlier call is removed first.
		if (handler != null) {
			handler.removeCallbacks(firstScanTask);
		}
		handler = new Handler();
		scanCountdown = 20;
		shownDeviceCount = 0;
		if (ublService!=null && scanning) {
			Logs.e("BTBoardConnectActivity",
					"in start mScanning isn't false!");
			ublService.stopScanDevice();
		}
		scanning = false;

		targetName = nameTargetBoard;

		Logs.e("BTBoardConnectActivity", "in start to startScanDevice");
		if (foundDevices != null) {
			foundDevices.clear();
		}

		// Clearing selectedAddress makes firstScanTask's connect phase wait for a fresh name
		// match.
		selectedDevice = null;
		selectedAddress = null;

		handler.postDelayed(firstScanTask, 200);

		return ret_value;
	}

	/**
	 * Binds by action, limited to this app's package, on the application context so the binding
	 * outlives the screen that made it and unbindUblService can end it from another one. The service
	 * reference arrives later in onServiceConnected, so the listener hookup below only runs when
	 * already connected.
	 */
	public static int bindUblService(Activity activity) {
		Intent bindIntent = new Intent("com.belralor.ublservice.UBLService");
		bindIntent.setPackage(activity.getPackageName());
		// A reference already held skips the bind and only re-points deviceListener.
		if (ublService == null) {
			activity.getApplicationContext().bindService(bindIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
			serviceBound = 1;
		}
		if (ublService!=null) {
			defaultScan = 0;
			ublService.deviceListener = scanCallback;
		}
		Logs.e("BTBoardConnectActivity", UBLService.class.getName());

		return 0;
	}

	/**
	 * Stops the scan and disconnects only when an address was chosen; unbinds whenever bound, even
	 * before the service connected. The static state is reset in every case.
	 */
	public static int unbindUblService(Activity activity) {
		if (handler != null) {
			handler.removeCallbacks(firstScanTask);
			handler = null;
		}
		if (serviceBound!=0) {
			if (ublService!=null && selectedAddress != null) {
				Logs.e("BTBoardConnectActivity", "unbindUBLService stopScanDevice");
				ublService.stopScanDevice();
				ublService.disconnectDevice(selectedAddress);
				defaultScan = 0;
				ublService.deviceListener = null;
				ublService.scanListener = null;
			}
			activity.getApplicationContext().unbindService(serviceConnection);
		}
		scanning = false;
		scanCountdown = 0;
		shownDeviceCount = 0;
		serviceBound = 0;
		ublService = null;
		selectedDevice = null;
		selectedAddress = null;
		return 0;
	}

	/**
	 * The cast assumes the service's binder is a UblServiceBinder. Results listed before the
	 * connection are cleared.
	 */
	public static ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
									   IBinder rawBinder) {
			ublService = ((UblServiceBinder) rawBinder).getService();

			if (ublService == null) {
				return;
			}
			Logs.e("BTBoardConnectActivity", "onServiceConnected.");

			if (foundDevices != null) {
				foundDevices.clear();
			}

			if (deviceAdapter != null) {
				deviceAdapter.reset();
			}
		}

		// Only the references are cleared; serviceBound is left set.
		public void onServiceDisconnected(ComponentName classname) {
			ublService = null;
			selectedDevice = null;
			selectedAddress = null;
		}
	};

	/**
	 * One scan result; the fields are copied straight from onDeviceFound.
	 */
	public final static class BtDevice implements Serializable {
		public String address;
		public String name;
		public int deviceType;
		public int rssi;
		public byte[] scanRecord;
		public ParcelUuid[] uuids;
	}

	/**
	 * Runs on the UI thread, whatever thread the scan result came on. Devices are matched by
	 * address. A repeat only updates rssi, a new device is appended; either refreshes the list.
	 */
	final void addDevice(final BtDevice device) {
		runOnUiThread(new Runnable() {
			public void run() {
				for (BtDevice existingDevice : foundDevices) {
					if (existingDevice.address.equals(device.address)) {
						existingDevice.rssi = device.rssi;
						if (deviceAdapter != null) {
							deviceAdapter.notifyDataSetChanged();
						}
						return;
					}
				}
				foundDevices.add(device);
				if (deviceAdapter != null) {
					deviceAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	static UblDeviceFoundListener deviceFoundCallback = new UblDeviceFoundListener() {
		public void onDeviceFound(String address, String name, int rssi,
								  int deviceType, byte[] scanRecord, ParcelUuid[] uuids) {

			// Results without a name are dropped before the name filter runs.
			if (name == null) {
				Logs.e("onDeviceFound", "Device name is null");
				return;
			} else {
				Logs.e("onDeviceFound", "Device name:"
						+ name + "address : " + address);
			}

			// Only devices whose names start with this fixed prefix go any further, so the later
			// test always passes.
			if (!name.startsWith("YiHu")) {
				return;
			}

			// A result arriving after the scan was marked stopped stops it again and ends the
			// countdown.
			if(ublService != null && !scanning) {
				Logs.e("onDeviceFound","stopScanDevice again.");
				ublService.stopScanDevice();
				scanCountdown = 0;
			}

			if (name.startsWith("YiHu")) {
				Logs.e("onDeviceFound","startsWith Yihu.");
				BtDevice device = new BtDevice();
				device.address = address;
				device.name = name;
				device.rssi = rssi;
				device.deviceType = deviceType;
				device.scanRecord = scanRecord;
				device.uuids = uuids;
				// In background mode the device is appended in place with a duplicate-address
				// check and no list refresh; on screen it goes through addDevice.
				if (defaultScan != 0) {
					boolean needToAdd = true;


					for (BtDevice dev : foundDevices) {
						if (dev.address.equals(device.address)){
							needToAdd = false;
							break;
						}
					}
					if (needToAdd) {
						foundDevices.add(device);
					}
				} else {
					Logs.e("onDeviceFound",": isDefaultScan 0.");
					if (instance != null) {
						instance.addDevice(device);
					}
				}
			}
		}
	};

	/**
	 * onServiceReady(true) chooses the device to report, false drops the selection; both end the
	 * scan.
	 */
	final static UblScanListener scanCallback = new UblScanListener() {
		public void onServiceReady(boolean ready) {
			if (ready) {
				Logs.e("BTBoardConnectActivity", "onDeviceCharacteristicFound.");
				BtDevice firstDevice = null;
				// Matches selectedAddress and remembers the first device as a fallback.
				// selectedDevice is not reset first, so an earlier pick stays when nothing
				// matches.
				for (BtDevice dev : foundDevices) {
					if (firstDevice == null) {
						firstDevice = dev;
					}
					if (dev.address.equals(selectedAddress)) {
						selectedDevice = dev;
					}
				}
				if (selectedDevice == null) {
					selectedDevice = firstDevice;
					if (selectedDevice == null) {
						Logs.e("BTBoardConnectActivity","mFoundDev is null. and device list is null!");
					} else {
						Logs.e("BTBoardConnectActivity","mFoundDev is null. get the 1st:" + selectedDevice.name);
					}
				}
			} else {
				Logs.e("BTBoardConnectActivity","not found, disconnectDevice.");
				if (selectedAddress != null) {
					ublService.disconnectDevice(selectedAddress);
				}
				selectedDevice = null;
				selectedAddress = null;
			}

			if (scanning) {
				Logs.e("BTBoardConnectActivity","after found stopScanDevice");
				ublService.stopScanDevice();
			}

			scanning = false;
			scanCountdown = 0;
			shownDeviceCount = 0;
			// In background mode the pick stays in selectedDevice for getSelectedDevice; on screen
			// its name goes into the result and the screen closes.
			if (defaultScan != 0) {
				Logs.e("BTBoardConnectActivity", "isDefaultScan");
			} else {
				if (selectedDevice != null) {
					if (selectedDevice.name != null) {
						resultIntent.putExtra("BtBoardName",
								selectedDevice.name);
						Logs.e("BTBoardConnectActivity", "send name:"
								+ selectedDevice.name);
					}
				}
				if (instance != null) {
					Logs.e("BTBoardConnectActivity", "isDefaultScan 0");
					instance.setResult(Activity.RESULT_OK, resultIntent);
					instance.finish();
				}
			}
		}

		public void onDeviceEvent(int event, String address, int value, int[] data) {
		}
	};

	public static Runnable firstScanTask = new Runnable() {
		public void run() {
			// Scan phase: at most 20 ticks of 360 ms each.
			if (scanCountdown > 0) {
				Logs.e("BTBoardConnectActivity", "firstFindThradcnt" + scanCountdown);
				// Starts the scan on the first tick after the service is bound.
				if (ublService != null && !scanning) {
					defaultScan = 1;
					ublService.deviceListener = scanCallback;
					ublService.scanListener = deviceFoundCallback;
					scanning = true;
					ublService.startScanDevice();
					Logs.e("BTBoardConnectActivity", "startScanDevice in start" + scanCountdown);
				}
				if (ublService != null && foundDevices != null) {
					for (BtDevice dev : foundDevices) {
						if (dev != null && targetName != null && dev.name != null) {
							// The first exact name match ends the scan phase. Reposting after 200
							// ms with the countdown at 0 moves the task into the connect phase.
							if (dev.name.equals(targetName)) {
								Logs.e("BTBoardConnectActivity", "in start find: " + targetName);
								selectedAddress = dev.address;
								Logs.e("BTBoardConnectActivity", "firstFindThrad stopScanDevice");
								ublService.stopScanDevice();
								scanning = false;
								scanCountdown = 0;
								handler.postDelayed(this, 200);
								return;
							}
						}
					}
				}
				scanCountdown--;
				handler.postDelayed(this, 360);
			} else {
				Logs.e("BTBoardConnectActivity", "firstFindThradcnt" + scanCountdown);
				if (scanCountdown == 0) {
					if (ublService != null) {
						Logs.e("BTBoardConnectActivity",
								"firstFindThrad 2 stopScanDevice");
						ublService.stopScanDevice();
					}
				}
				scanning = false;
				if (selectedAddress != null) {
					if (ublService != null) {
						// Worked example: at 0 it connects and drops to -1, then connects again
						// 3600 ms later and drops to -2. The next run sets 0 and stops, so there
						// are at most two attempts. A selectedDevice set by scanCallback ends the
						// retries early.
						if (selectedDevice == null && scanCountdown > -2) {
							defaultScan = 1;
							ublService.deviceListener = scanCallback;
							Logs.e("BTBoardConnectActivity",
									"first call connectDevice");
							ublService.connectDevice(selectedAddress);
							handler.postDelayed(this, 3600);
							scanCountdown--;
						}
						else {
							scanCountdown = 0;
						}
					}
				}
			}
		}
	};


	/**
	 * Consumes every touch that no view on this screen handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	// Following code is to list devices.
	private final class DeviceListAdapter extends BaseListAdapter<BtDevice> {
		/**
		 * items is the same list handed to the base adapter, so positions match foundDevices.
		 */
		private LayoutInflater inflater;
		private Context context;
		ArrayList<BtDevice> items;

		public DeviceListAdapter(Context context, ArrayList<BtDevice> list) {
			super(list);
			Logs.e("BTBoardConnectActivity", "MyListAdapter");
			this.context = context;
			inflater = LayoutInflater.from(context);
			items = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BtDevice device = items.get(position);
			// A fresh row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.main_page_listview_item, null);
			TextView text = (TextView) view.findViewById(R.id.big_name);
			text.setText(device.name);

			text = (TextView) view.findViewById(R.id.service);
			text.setText("Rssi: " + device.rssi);

			text = (TextView) view.findViewById(R.id.name);
			text.setText("Address: " + device.address);

			return view;
		}
	}

	/**
	 * Runs once a second on deviceList's queue while the countdown lasts, then stops the scan and
	 * makes one last list update.
	 */
	private Runnable scanTickTask = new Runnable() {
		public void run() {
			if (scanCountdown > 0) {
				Logs.e("scanThread", "cnt" + scanCountdown);
				scanCountdown--;
				deviceList.postDelayed(this, 1000);
			} else {
				Logs.e("scanThread", "cnt" + scanCountdown);
				if (ublService != null && scanning) {
					scanCountdown = 0;
					ublService.stopScanDevice();
					Logs.e("BTBoardConnectActivity", "scanThread stopScanDevice");
				}
				scanning = false;
			}
			// A new adapter is set, and the status text hidden, only when the count changes.
			if (foundDevices.size() != 0) {
				if (shownDeviceCount != foundDevices.size()) {
					shownDeviceCount = foundDevices.size();
					Logs.e("BTBoardConnectActivity", "size:" + shownDeviceCount);
					deviceAdapter = new DeviceListAdapter(
							BTBoardConnectActivity.this, foundDevices);
					deviceList.setAdapter(deviceAdapter);
					scanStatusText.setVisibility(View.GONE);
				}
			}
			// Once the countdown is over with nothing shown, the status text switches to the
			// no-devices message.
			if (shownDeviceCount == 0 && scanCountdown <= 0) {
				scanStatusText.setText(R.string.label_no_devices);
				scanStatusText.setVisibility(View.VISIBLE);
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final android.widget.AdapterView<?> parent,
								final View view, final int position, final long id) {
			// A tap ends the countdown ticks and any running scan before connecting.
			deviceList.removeCallbacks(scanTickTask);
			if (scanning) {
				scanning = false;
				scanCountdown = 0;
				shownDeviceCount = 0;
				ublService.stopScanDevice();
				Logs.e("BTBoardConnectActivity", "item stopScanDevice");
			}
			if (foundDevices != null) {
				if (!foundDevices.isEmpty()) {
					if (position >= 0) {
						// The adapter wraps foundDevices, so the row position indexes it directly.
						selectedAddress = foundDevices.get(position).address;
						Logs.e("BTBoardConnectActivity", "call connectDevice, address:" + selectedAddress);
						// Rapid taps replace the pending connect, so only the last tapped address
						// gets a connect.
						deviceList.removeCallbacks(connectTask);
						if (connectAttempts == 0) {
							deviceList.postDelayed(connectTask, 200);
						} else {
							deviceList.postDelayed(connectTask, 2000);
						}
						connectAttempts++;
					}
				}
			}
		}
	};

	private Runnable connectTask = new Runnable() {
		public void run() {
			if (ublService != null && selectedAddress != null) {
				Logs.e("BTBoardConnectActivity", "run connectDevice in connectThread, address:" + selectedAddress);
				// defaultScan 0 makes scanCallback return a result and finish the screen once the
				// device reports ready.
				defaultScan = 0;
				ublService.deviceListener = scanCallback;
				ublService.connectDevice(selectedAddress);
			}
		}
	};

	Button startButton;
}
