/*
 * Robolectric tests for the board scan activity, the BoardInterface reconnect path and UBLService.
 * setUp resets the activity's static fields, binds a real service instance, names two remote
 * devices, and makes the board's GATT offer the main service. The helpers scan and linkUp bring a
 * test to the point where a scan is running or the board's link is up.
 */
package com.valririo.go;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static com.valririo.go.BTBoardConnectActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belralor.ublservice.UBLService;
import com.belralor.ublservice.UblScanListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BluetoothBoardTest {
	/**
	 * BOARD is the board; OTHER is a device with another name, which the scan must filter out.
	 */
	static final String BOARD = "AA:BB:CC:00:11:22", OTHER = "AA:BB:CC:00:11:33";
	BluetoothAdapter adapter;
	UBLService service;
	BluetoothDevice board;
	BluetoothGattCharacteristic rx, key, bat, tx;
	final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		// These statics on BTBoardConnectActivity outlive each test, so they are cleared first to
		// keep the tests independent.
		ublService = null; serviceBound = 0; scanning = false; handler = null;
		foundDevices.clear(); selectedDevice = null; selectedAddress = null; connectAttempts = 0;
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Bind requests return this very instance, so a test can both assert on the service and
		// drive it directly.
		service = Robolectric.setupService(UBLService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), UBLService.class), service.onBind(null));
		board = adapter.getRemoteDevice(BOARD);
		shadowOf(board).setName("YiHu-7");
		shadowOf(adapter.getRemoteDevice(OTHER)).setName("Headset");
		// The board offers the main service with its five characteristics.
		shadowOf(board).setGattConnectionInterceptor(gatt -> {
			BluetoothGattService s = new BluetoothGattService(UBLService.SERVICE_UUID, 0);
			ch(s, UBLService.NAME_CHAR_UUID); rx = ch(s, UBLService.RX_CHAR_UUID);
			key = ch(s, UBLService.KEY_CHAR_UUID); bat = ch(s, UBLService.BAT_CHAR_UUID);
			tx = ch(s, UBLService.TX_CHAR_UUID);
			shadowOf(gatt).addDiscoverableService(s);
			for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadowOf(gatt).allowCharacteristicNotification(c);
		});
	}

	static BluetoothGattCharacteristic ch(BluetoothGattService s, UUID id) {
		// Each characteristic gets notify and write properties and a client configuration
		// descriptor, so the service can enable notifications and write data.
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, PROPERTY_NOTIFY | PROPERTY_WRITE, PERMISSION_WRITE);
		c.addDescriptor(new BluetoothGattDescriptor(UBLService.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(c);
		return c;
	}

	void found(String address, int rssi) {
		// Delivers a result through the one scan callback that is registered; the empty array
		// stands for no advertising data.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(address), rssi, new byte[0]);
	}

	/** The board's link comes up; service discovery runs and the ready callback follows. */
	BluetoothGatt linkUp() {
		// Assumes the service has already opened exactly one GATT client for the board.
		BluetoothGatt gatt = shadowOf(board).getBluetoothGatts().get(0);
		shadowOf(gatt).notifyConnection(BOARD);
		// Idling lets the posted discovery and ready callbacks run before the test checks
		// anything.
		ShadowLooper.idleMainLooper();
		return gatt;
	}

	ActivityController<BTBoardConnectActivity> scan() {
		ActivityController<BTBoardConnectActivity> c = Robolectric.buildActivity(BTBoardConnectActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// Binding finishes on the main looper, after which the activity's static ublService must
		// be the test's service.
		assertSame(service, ublService);
		c.get().findViewById(R.id.start_scan_btn).performClick();
		return c;
	}

	@Test
	public void scanListsOnlyYiHuBoardsAndTapReturnsTheName() {
		BTBoardConnectActivity a = scan().get();
		found(BOARD, -70);
		found(OTHER, -40);
		// The board is reported twice; the list keeps one entry, updated to the later rssi of -50,
		// and OTHER never appears.
		found(BOARD, -50);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView list = a.findViewById(R.id.refresh_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(-50, foundDevices.get(0).rssi);
		assertEquals(View.GONE, a.findViewById(R.id.scan_result).getVisibility());

		shadowOf(list).performItemClick(0);
		// 200 ms lets the activity's delayed connect run before the link is brought up.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		linkUp();
		// Once the link is ready, the activity finishes with the board's name in BtBoardName.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("YiHu-7", shadowOf(a).getResultIntent().getStringExtra("BtBoardName"));
	}

	@Test
	public void boardFoundOffTheUiThreadIsListedOnIt() throws Exception {
		ListView list = scan().get().findViewById(R.id.refresh_listview);
		Thread t = new Thread(() -> found(BOARD, -60));
		t.start();
		t.join();
		// Right after the scan thread ends, nothing is listed yet; the entry appears only when the
		// main looper runs the posted work.
		assertTrue(foundDevices.isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getCount());
	}

	@Test
	public void noDeviceAfterCountdownShowsNoDevices() {
		TextView status = scan().get().findViewById(R.id.scan_result);
		// Eleven seconds passes the scan countdown, after which the status shows the no-devices
		// text and the scan callback has been removed.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.label_no_devices), status.getText().toString());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void refusingBluetoothFinishes() {
		shadowOf(adapter).setEnabled(false);
		BTBoardConnectActivity a = Robolectric.buildActivity(BTBoardConnectActivity.class).setup().get();
		// With Bluetooth off, setup first asks for it to be enabled, and cancelling that request
		// finishes the activity.
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void boardInterfaceReconnectsByNameAndReleases() {
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		BoardInterface bi = new BoardInterface(main, "YiHu-7");
		// BoardInterface starts its own scan after a delay and picks the board by name, not by
		// address.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		found(OTHER, -40);
		found(BOARD, -60);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(BOARD, selectedAddress);
		linkUp();
		assertEquals("YiHu-7", getSelectedDevice().name);
		// release must clear the static ublService and unbind the same serviceConnection.
		bi.release();
		assertNull(ublService);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(serviceConnection));
	}

	@Test
	public void connectingAnotherDeviceClosesTheOldClient() {
		assertTrue(service.connectDevice(BOARD));
		BluetoothGatt old = shadowOf(board).getBluetoothGatts().get(0);
		assertTrue(service.connectDevice(OTHER));
		// The service keeps one GATT client at a time: connecting elsewhere closes the old client
		// and replaces bluetoothGatt.
		assertTrue(shadowOf(old).isClosed());
		assertSame(shadowOf(adapter.getRemoteDevice(OTHER)).getBluetoothGatts().get(0), service.bluetoothGatt);
	}

	@Test
	public void refusedDescriptorWriteLeavesNotificationsFree() {
		assertTrue(service.connectDevice(BOARD));
		// A characteristic outside any service: the client refuses its descriptor write.
		BluetoothGattCharacteristic lone = new BluetoothGattCharacteristic(UBLService.RX_CHAR_UUID, PROPERTY_NOTIFY, 0);
		lone.addDescriptor(new BluetoothGattDescriptor(UBLService.CLIENT_CONFIG_UUID, 0));
		shadowOf(shadowOf(board).getBluetoothGatts().get(0)).allowCharacteristicNotification(lone);
		// A refused descriptor write makes enableNotification return false, and rx can still be
		// enabled afterwards, so the failed try left nothing blocking it.
		assertFalse(service.enableNotification(lone));
		assertTrue(service.enableNotification(rx));
	}

	@Test
	public void serviceDecodesBoardNotifications() {
		service.deviceListener = new UblScanListener() {
			public void onDeviceEvent(int e, String address, int value, int[] data) {
				events.add(e + ":" + value + ":" + Arrays.toString(data));
			}

			public void onServiceReady(boolean ready) {
				events.add("ready " + ready);
			}
		};
		assertTrue(service.connectDevice(BOARD));
		BluetoothGatt gatt = linkUp();
		// The last bytes written are the enable-notification value, so link-up has already turned
		// notifications on.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		BluetoothGattCallback cb = shadowOf(gatt).getGattCallback();
		rx.setValue(new byte[] {1, (byte) 0xFF});
		cb.onCharacteristicChanged(gatt, rx);
		key.setValue(new byte[] {7, 9});
		cb.onCharacteristicChanged(gatt, key);
		bat.setValue(new byte[] {10, 80});
		cb.onCharacteristicChanged(gatt, bat);
		bat.setValue(new byte[0]);
		cb.onCharacteristicChanged(gatt, bat);
		// Link-up yields the first event before ready. Of the four notifications, rx reports its
		// bytes as unsigned data, key its first byte, and bat its second byte. The empty battery
		// value adds no event.
		assertEquals(Arrays.asList("1:2:null", "ready true", "4:0:[1, 255]", "2:7:null", "5:80:null"), events);
		// writeData returns true, and the bytes reach the GATT client unchanged.
		assertTrue(service.writeData(new byte[] {3, 4}));
		assertArrayEquals(new byte[] {3, 4}, shadowOf(gatt).getLatestWrittenBytes());
		service.closeGatt();
		assertTrue(shadowOf(gatt).isClosed());
	}
}
