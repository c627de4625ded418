/*
 * Callback that receives each device a scan reports: its address, name, signal strength, type, raw
 * record and UUIDs.
 */
package com.belralor.ublservice;

import android.os.ParcelUuid;

/** Receives each device a scan reports. */
public interface UblDeviceFoundListener {
	void onDeviceFound(String address, String name, int rssi, int deviceType, byte[] scanRecord, ParcelUuid[] uuids);
}
