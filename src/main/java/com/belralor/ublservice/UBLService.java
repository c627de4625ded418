/*
 * Runs a bound Android service that scans for Bluetooth LE devices, holds one GATT client at a
 * time and turns its notifications into listener events. Scan results flow from the static scan
 * callback into scannedDevices and scanListener. connectDevice opens the client, and gattCallback
 * then discovers services, enables notifications on the RX, key and battery characteristics and
 * reports onServiceReady to deviceListener. The volatile busy flag paces GATT requests: writes and
 * descriptor writes raise it, completion and notification callbacks lower it, and waitWhileBusy
 * polls it. Methods synchronized on the service guard bluetoothGatt, which connect, close and
 * discovery code all replace.
 */
package com.belralor.ublservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class UBLService extends Service {

    static final String CLASS_NAME = UBLService.class.getName();

    public static String CLIENT_CONFIG_DESCRIPTOR_UUID_STR = "00002902-0000-1000-8000-00805f9b34fb";
    public static String NAME_CHAR_UUID_STR                = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String KEY_CHAR_UUID_STR                 = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static String TX_CHAR_UUID_STR                  = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static String RX_CHAR_UUID_STR                  = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static String BAT_CHAR_UUID_STR                  = "0000fff5-0000-1000-8000-00805f9b34fb";
    public static String SERVICE_UUID_STR                  = "0000fff0-0000-1000-8000-00805f9b34fb";      //主服务uuid
    public static String BATTERY_SERVICE_UUID_STR          = "0000180F-0000-1000-8000-00805f9b34fb";      //Battery service
    public static String BATTERY_LEVEL_UUID_STR            = "00002A19-0000-1000-8000-00805f9b34fb";      //Battery level

    /**
     * Parsed once when the class is initialized, so reassigning the public string fields above
     * afterwards leaves these UUIDs unchanged.
     */
    public static final UUID SERVICE_UUID             = UUID.fromString(SERVICE_UUID_STR);
    public static final UUID NAME_CHAR_UUID           = UUID.fromString(NAME_CHAR_UUID_STR);
    public static final UUID RX_CHAR_UUID             = UUID.fromString(RX_CHAR_UUID_STR);
    public static final UUID KEY_CHAR_UUID            = UUID.fromString(KEY_CHAR_UUID_STR);
    public static final UUID BAT_CHAR_UUID            = UUID.fromString(BAT_CHAR_UUID_STR);
    public static final UUID TX_CHAR_UUID             = UUID.fromString(TX_CHAR_UUID_STR);
    public static final UUID CLIENT_CONFIG_UUID       = UUID.fromString(CLIENT_CONFIG_DESCRIPTOR_UUID_STR);
    public static final UUID BATTERY_SERVICE_UUID       = UUID.fromString(BATTERY_SERVICE_UUID_STR);
    public static final UUID BATTERY_LEVEL_UUID       = UUID.fromString(BATTERY_LEVEL_UUID_STR);

    private static UBLService instance = null;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * The single GATT client. connectDevice and onServicesDiscovered set it, and closeGatt closes
     * and nulls it. The methods here touch it only while holding the service's lock, so a callback
     * thread and a caller thread never change it at the same moment.
     */
    public BluetoothGatt bluetoothGatt = null;

    /**
     * Looked up by onServicesDiscovered in the order name, RX, key, battery, TX.
     * onCharacteristicChanged and onCharacteristicWrite compare incoming characteristics against
     * these to choose the event, and writeData writes only to txCharacteristic.
     */
    private BluetoothGattCharacteristic txCharacteristic = null;
    private BluetoothGattCharacteristic rxCharacteristic = null;
    private BluetoothGattCharacteristic nameCharacteristic = null;
    private BluetoothGattCharacteristic keyCharacteristic = null;
    private BluetoothGattCharacteristic batteryCharacteristic = null;

    /**
     * volatile because GATT callbacks lower it on their own thread while waitWhileBusy polls it
     * without taking the service's lock, often from inside a synchronized method.
     */
    private volatile boolean busy = false;

    /**
     * Address recorded by the last new connection; connectDevice compares against it to tell a
     * reconnect to the same device from a switch to another one.
     */
    private String deviceAddress;

    /**
     * deviceListener gets connection, notification, name-write and readiness events from
     * gattCallback; scanListener gets each scan result.
     */
    public UblScanListener deviceListener = null;
    public UblDeviceFoundListener scanListener = null;
    /**
     * Keyed by address, so repeated reports for one device keep a single entry holding the latest
     * object; startScanDevice empties it before each scan.
     */
    HashMap<String, BluetoothDevice> scannedDevices = null;

    /**
     * onServicesDiscovered hands its setup to the main thread through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final IBinder binder = new LocalBinder();

    /**
     * Static, so start and stop pass the same callback object. It reaches the service through
     * instance, which onCreate sets only when an adapter exists and onDestroy clears.
     */
    private static BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public final void onLeScan(BluetoothDevice device, int rssi,
                                   byte[] scanRecord) {

            Log.d(CLASS_NAME, "onScanResult (device : " + device.getName()
                    + ")");

            // Results are dropped while no service instance or scanListener exists. onDeviceFound
            // fires for every report, so the listener can see the same device many times even
            // though the map keeps one entry.
            if (UBLService.instance != null && UBLService.instance.scanListener != null) {

                Log.d(CLASS_NAME, "mIScanDeviceListener (device : "
                        + device.getName() + ")");
                UBLService.instance.scannedDevices.put(device.getAddress(),
                        device);
                UBLService.instance.scanListener.onDeviceFound(device.getAddress(), device.getName(), rssi, device.getBondState(), scanRecord,device.getUuids());
            }

        }
    };

    public final void startScanDevice( ) {

        // Emptied or created first so the map lists only devices from the scan about to start.
        if (scannedDevices != null) {
            scannedDevices.clear();
        } else {
            scannedDevices = new HashMap<String, BluetoothDevice>();
        }
        scannedDevices.clear();
        // Without an adapter only an error is logged; no scan runs and no result arrives.
        if (bluetoothAdapter == null) {
            Log.e(CLASS_NAME, "mBtAdapter startScanDevices  null");
        } else { // start scan
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }

    public final void stopScanDevice( ) {
        if (bluetoothAdapter == null) {
            Log.e(CLASS_NAME, "mBtAdapter stopScanDevices null");
        } else { // stop scanDevices
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    /**
     * Returns true when a connection attempt has been started, not when the link is up; the
     * outcome arrives later in onConnectionStateChange.
     */
    public final synchronized boolean connectDevice(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(CLASS_NAME, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // The system's view of this device's GATT link decides the path: only STATE_DISCONNECTED
        // leads to an attempt, so a device already connecting, connected or disconnecting yields
        // false.
        int bleState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        Log.w(CLASS_NAME, "Attempt to connect in state: " + bleState);
        if (bleState == BluetoothProfile.STATE_DISCONNECTED) {
            // When the address matches and an old client is still held, it is closed and a fresh
            // one opened rather than reused. After a disconnect callback, closeGatt has already
            // cleared bluetoothGatt, so that case takes the new-connection branch, which closes a
            // client still held for another device.
            if (deviceAddress != null && address.equals(deviceAddress)
                    && bluetoothGatt != null) {
                closeGatt();
                bluetoothGatt = device.connectGatt(this, false, gattCallback);
                if (bluetoothGatt == null) {
                    Log.w(CLASS_NAME, "GATT re-connect failed.");
                    return false;
                } else {
                    return true;
                }
            } else if (device == null){
                Log.e(CLASS_NAME, "Device not found.  Unable to connect.");
                return false;
            } else {
                Log.d(CLASS_NAME, "Create a new GATT connection.");
                closeGatt();
                // True is returned whatever connectGatt gives back, and the address is stored for
                // the reconnect check above.
                bluetoothGatt = device.connectGatt(this, false, gattCallback);
                deviceAddress = address;
                return true;
            }
        }  else {
            Log.e(CLASS_NAME, "Attempt to connect in state: " + bleState);
            return false;
        }

    }

    public final synchronized void disconnectDevice(final String address){
        if (bluetoothAdapter == null) {
            Log.w(CLASS_NAME, "disconnect: BluetoothAdapter not initialized");
            return;
        }

        // The address only selects whose state is checked; disconnect goes to the held client,
        // whichever device it belongs to, and the disconnect callback then closes that client.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        int bleState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        if (bluetoothGatt != null) {
            if (bleState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.w(CLASS_NAME, "disconnect in state: " + bleState);
                bluetoothGatt.disconnect();
            } else {
                Log.w(CLASS_NAME, "Attempt to disconnect in state: " + bleState);
            }
        }
    }

    /**
     * Drops the link but keeps the client; closeGatt releases it, and the disconnect callback
     * calls closeGatt as well.
     */
    public final synchronized void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(CLASS_NAME, "BluetoothAdapter not initialized");
            return;
        }
        Log.w(CLASS_NAME, "disconnect direct.");
        bluetoothGatt.disconnect();
    }

    /**
     * The address is only resolved; the RSSI read goes to the held client, and onReadRemoteRssi
     * does nothing with the result.
     */
    public final void readRssiForDevice(final String address) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device != null) {
            readRemoteRssi();
        }
    }

    protected final synchronized void readRemoteRssi() {
        if (bluetoothGatt != null) {
            bluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * A second call finds the field null and does nothing, which lets onUnbind, onDestroy and the
     * disconnect callback all call it.
     */
    public final synchronized void closeGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public final synchronized boolean writeData(byte[] data) {
        // reports success when there is nothing to write to
        boolean ret = true;
        if (txCharacteristic != null) {
            // If setValue refuses the data, true is still returned. A write still pending when
            // waitWhileBusy gives up is also reported as true, since the wait's result is not
            // returned.
            if (txCharacteristic.setValue(data)) {
                ret = writeCharacteristic(txCharacteristic);
                // Holds the service's lock while waiting up to about 290 ms for
                // onCharacteristicWrite. That callback lowers busy without the lock, so the wait
                // can end, but other synchronized calls block meanwhile.
                if (ret) waitWhileBusy();
            }
        }
        return ret;
    }

    /**
     * Lets a client in the same process get the service object itself from the binder returned by
     * onBind.
     */
    public final class LocalBinder extends Binder implements UblServiceBinder {
        @Override
        public final UBLService getService() {
            return UBLService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The link is dropped first and then the client is released; onDestroy does the same after
     * stopping a scan.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        this.disconnect();
        this.closeGatt();
        return super.onUnbind(intent);
    }

    /**
     * instance, which the static scan callback relies on, is set only when the device has a
     * Bluetooth adapter, and cleared at onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(CLASS_NAME, "mBtAdapter onCreate null");
        } else {
            if (scannedDevices == null) {
                scannedDevices = new HashMap<String, BluetoothDevice>();
            }
            instance = this;
        }
    }

    @Override
    public void onDestroy() {
        // Scanning stops before instance is cleared; a scan result arriving afterwards finds
        // instance null and is dropped.
        this.stopScanDevice();
        this.disconnect();
        this.closeGatt();
        instance = null;
        super.onDestroy();
    }

    /**
     * Checked by enableNotification, so a new descriptor write is refused rather than sent while
     * an earlier request still holds busy.
     */
    private synchronized boolean isReady() {
        if (bluetoothAdapter == null) {
            Log.w(CLASS_NAME, "BluetoothAdapter not initialized");
            return false;
        }
        if (bluetoothGatt == null) {
            Log.w(CLASS_NAME, "BluetoothGatt not initialized");
            return false;
        }
        if (busy == true) {
            Log.w(CLASS_NAME, "LeService busy");
            return false;
        }
        return true;
    }

    /**
     * Polls busy every 10 ms. The pre-decrement from 30 allows at most 29 sleeps, about 290 ms. If
     * busy is already false, count is 29 and true returns at once. If busy never drops, count
     * reaches 0 and false returns, even when busy fell during the last sleep.
     */
    public final boolean waitWhileBusy() {
        int count = 30;
        while (--count > 0 && busy) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt only ends the current sleep; the loop keeps counting.
                e.printStackTrace();
            }
        }
        if (count > 0) return true;
        return false;
    }

    /**
     * busy is raised before the request, so a callback that comes back at once lowers it after the
     * flag goes up, not before. A refused request lowers it again.
     */
    private synchronized boolean writeCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        boolean ret = false;
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(CLASS_NAME, "BluetoothAdapter not initialized");
            return false;
        }
        busy = true;
        ret = bluetoothGatt.writeCharacteristic(characteristic);
        if (!ret) busy = false;

        return ret;
    }

    /**
     * Delivers events for the client opened by connectDevice. The read, write, descriptor and
     * change callbacks each lower busy at the end, which is what lets waitWhileBusy return.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(CLASS_NAME, "onCharacteristicChanged ( characteristic : "
                    + characteristic  + ")");

            // RX notifications are read one unsigned byte at a time from offset 0 until
            // getIntValue returns null past the end, then passed whole as event code 4. For
            // example, bytes 0x01, 0xFF give backData {1, 255}, and an empty value gives an empty
            // array.
            if (characteristic.equals(rxCharacteristic)) {
                int n = 1;
                Integer value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                ArrayList<Integer> values;

                // n holds the next offset, so the update clause reads offsets 1, 2 and so on after
                // the first byte taken above.
                for(values = new ArrayList(); value != null; value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, n++)) {
                    Log.e(CLASS_NAME,"temp: " + value);
                    values.add(value);
                }

                int[] backData = new int[values.size()];
                n = 0;

                int entry;
                // The update clause runs after each body, storing the entry just unboxed at index
                // n before n advances.
                for( Iterator iterator = values.iterator(); iterator.hasNext(); backData[n++] = entry) {
                    entry = (Integer)iterator.next();
                }

                if(deviceListener != null) {
                    deviceListener.onDeviceEvent(4, null, 0, backData);
                }

            } else if (characteristic.equals(batteryCharacteristic)) {
                // Battery bytes are gathered the same way, but only the last one goes out, as the
                // int argument of event code 5; for bytes 0x10, 0x5A that is 90. An empty value
                // leaves i at 0, so no event is sent.
                int i = 1;
                Integer value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                ArrayList<Integer> values = new ArrayList();

                while(value != null) {
                    Log.e(CLASS_NAME,"bat: " + value);
                    values.add(value);
                    value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i++);
                }

                int[] backData = new int[values.size()];
                i = 0;
                Iterator iterator = values.iterator();
                while(iterator.hasNext()) {
                    backData[i++] = ((Integer) iterator.next()).intValue();
                }
                if(deviceListener != null && i > 0) {
                    deviceListener.onDeviceEvent(5, null, backData[i - 1], null);
                }

            } else if (characteristic.equals(keyCharacteristic)) {
                // Only the first byte is reported, as event code 2; any later bytes are ignored.
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                if(deviceListener != null) {
                    deviceListener.onDeviceEvent(2, null, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).intValue(), null);
                }
            }else if (characteristic.equals(txCharacteristic)) {

                // TX and name notifications are only logged and produce no event.
                Log.e(CLASS_NAME,"mTxCharc = " + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));

            }else if (characteristic.equals(nameCharacteristic)) {

                Log.e(CLASS_NAME,"mNameCharc = " + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            }

            // Lowered for every notification, including ones nobody requested, so a notification
            // arriving while a write waits also ends that wait.
            busy = false;
            return;
        }

        @Override
        public final void onCharacteristicRead(BluetoothGatt gatt,
                                               BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(CLASS_NAME, "onCharacteristicRead ( characteristic :"
                        + characteristic  + " ,status, : " + status + ")");
            }
            busy = false;
            return;
        }

        @Override
        public final void onCharacteristicWrite(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic, int status) {
            // Only the name characteristic produces an event here: code 6 with 1 on success and 0
            // otherwise. Writes to TX from writeData just lower busy.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(CLASS_NAME, "onCharacteristicWrite ( characteristic :"
                        + characteristic  + " ,status : " + status + ")");
                if (characteristic.equals(nameCharacteristic)) {
                    if (deviceListener != null) {
                        deviceListener.onDeviceEvent(6, null, 1, null);
                    }
                }
            } else {
                if(characteristic.equals(nameCharacteristic)) {
                    if (deviceListener!=null) {
                        deviceListener.onDeviceEvent(6, null, 0, null);
                    }
                }
            }

            busy = false;
            return;
        }

        @Override
        public final void onConnectionStateChange(BluetoothGatt gatt,
                                                  int status, int newState) {
            BluetoothDevice device = gatt.getDevice();

            Log.d(CLASS_NAME, "onConnectionStateChange (device : "
                    + device + ", status : " + status + " , newState :  "
                    + newState + ")");
            // Every change is forwarded first, as event code 1 with the new state, before the
            // client is touched.
            if (deviceListener != null) {
                deviceListener.onDeviceEvent(1,device.getAddress(), newState,null);
            } else {
                Log.e(CLASS_NAME, "hjk: mIUBLServiceDeviceListener is null");
            }


            if (newState == BluetoothProfile.STATE_CONNECTED) { // connected
                // Taken under the lock because connectDevice or closeGatt may replace or clear
                // bluetoothGatt from another thread.
                synchronized(UBLService.this) {
                    if (bluetoothGatt != null) {
                        bluetoothGatt.discoverServices();
                        // Poll RSSI
                        readRemoteRssi();
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { // disconnected
                // For status 133 a disconnect is also requested. In every disconnected case the
                // client is then closed, so the next connectDevice builds a new one.
                if (status == 133 ) {
                    Log.e(CLASS_NAME, "hjk: 133 status, close and disconnect.");
                    disconnect();
                }
                closeGatt();
            } else { // connecting or disconnecting
                // While connecting or disconnecting, only status 133 leads to disconnecting and
                // closing; any other status is left alone.
                if (status == 133) {
                    disconnect();
                    closeGatt();
                    Log.e(CLASS_NAME, "hjk: 133 status, close , disconnect.");
                }
            }

        }

        @Override
        public final void onDescriptorRead(BluetoothGatt gatt,
                                           BluetoothGattDescriptor descriptor, int status) {
            Log.d(CLASS_NAME, "onDescriptorRead (device : " + descriptor
                    + " , status :  " + status + ")");

            busy = false;
            return;
        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt gatt,
                                            BluetoothGattDescriptor descriptor, int status) {
            Log.d(CLASS_NAME, "onDescriptorWrite (arg0 : " + descriptor
                    + " , status :  " + status + ")");

            // The status is not checked, so a failed descriptor write still lets
            // onServicesDiscovered go on to the next characteristic.
            busy = false;
            return;
        }

        @Override
        public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
                                           int status) {
        }

        @Override
        public final void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // status is not checked. Setup runs on the main thread and holds the service's lock
            // throughout, including three waitWhileBusy calls of up to about 290 ms each, so other
            // synchronized calls wait until it ends.
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (UBLService.this) {
                        // If the client was closed meanwhile, the one from the callback is adopted
                        // so the lookups have something to query.
                        if (bluetoothGatt == null) {
                            bluetoothGatt = gatt;
                        }

                        BluetoothGattService rblService = bluetoothGatt.getService(SERVICE_UUID);
                        // When the held client lacks the service, the callback's own client is
                        // tried and, if it has the service, becomes the held client.
                        if (rblService == null) {
                            Log.e(CLASS_NAME, "rblService not found!");
                            rblService = gatt.getService(SERVICE_UUID);
                            if (rblService == null) {
                                Log.e(CLASS_NAME, "rblService not found2!");
                            } else {
                                Log.e(CLASS_NAME, "rblService founded!");
                                bluetoothGatt = gatt;
                            }

                        }

                        // Without the service, readiness is reported as false and nothing else is
                        // set up.
                        if (rblService == null) {
                            Log.e(CLASS_NAME, "RBL service not found!");
                            if (deviceListener != null) {
                                Log.e(CLASS_NAME, "mIUBLServiceDeviceListener not null!");
                                deviceListener.onServiceReady(false);
                            }
                            return;
                        }

                        for(BluetoothGattCharacteristic c: rblService.getCharacteristics()){
                            Log.e(CLASS_NAME, " a =  uuid : " + c.getUuid());
                        }

                        // Name, RX, key, battery and TX are required in this order. The first one
                        // missing reports onServiceReady(false) and stops, leaving notifications
                        // already enabled in place and later fields with whatever they held
                        // before.
                        nameCharacteristic =  rblService.getCharacteristic(NAME_CHAR_UUID);
                        if (nameCharacteristic == null) {
                            Log.e(CLASS_NAME, "RBL name Characteristic not found!");
                            if (deviceListener != null) {
                                deviceListener.onServiceReady(false);
                            }
                            return;
                        }

                        rxCharacteristic = rblService.getCharacteristic(RX_CHAR_UUID);
                        if (rxCharacteristic == null) {
                            Log.e(CLASS_NAME, "RBL RX Characteristic not found!");
                            if (deviceListener != null) {
                                deviceListener.onServiceReady(false);
                            }
                            return;
                        }

                        // The wait is needed because isReady refuses while busy is raised, so the
                        // next enableNotification would otherwise return false without writing.
                        // The results of both calls are ignored, so a failed enable does not stop
                        // setup.
                        enableNotification(rxCharacteristic);
                        waitWhileBusy();

                        keyCharacteristic = rblService.getCharacteristic(KEY_CHAR_UUID);
                        if (keyCharacteristic == null) {
                            Log.e(CLASS_NAME, "RBL KEY Characteristic not found!");
                            if (deviceListener != null) {
                                deviceListener.onServiceReady(false);
                            }
                            return;
                        }

                        enableNotification(keyCharacteristic);
                        waitWhileBusy();

                        batteryCharacteristic = rblService.getCharacteristic(BAT_CHAR_UUID);
                        if (batteryCharacteristic == null) {
                            Log.e(CLASS_NAME, "RBL BAT Characteristic not found!");
                            if (deviceListener != null) {
                                deviceListener.onServiceReady(false);
                            }
                            return;
                        }

                        enableNotification(batteryCharacteristic);
                        waitWhileBusy();

                        // TX gets no notification; it is needed only as the target of writeData.
                        txCharacteristic = rblService.getCharacteristic(TX_CHAR_UUID);
                        if (txCharacteristic == null) {
                            if (deviceListener != null) {
                                deviceListener.onServiceReady(false);
                            }
                            Log.e(CLASS_NAME, "RBL RX Characteristic not found!");
                            return;
                        }

                        // Readiness true is reported only after all five characteristics were
                        // found.
                        if (deviceListener != null) {
                            deviceListener.onServiceReady(true);
                        }
                    }
                }
            });
        }
    };

    /**
     * setCharacteristicNotification changes only local delivery; writing the 2902 descriptor tells
     * the device to send. Returns false without touching busy when the client is not ready or the
     * characteristic has no such descriptor. Otherwise busy stays raised until onDescriptorWrite
     * lowers it, or is lowered at once when the write is refused.
     */
    public final synchronized boolean enableNotification(BluetoothGattCharacteristic characteristic)
    {
        boolean ret = false;
        boolean status = isReady();
        if (status == false) {
            return false;
        }
        status = bluetoothGatt.setCharacteristicNotification(characteristic, true);
        if (status == false) {
            Log.w(CLASS_NAME, "setCharacteristicNotification failed");
            return false;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        if (descriptor != null) {
            Log.i(CLASS_NAME, "enable notification");
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            busy = true;
            ret = bluetoothGatt.writeDescriptor(descriptor);
            if (!ret) busy = false;
        }
        return ret;
    }
}
