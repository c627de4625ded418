/*
 * Callback for numbered board events that carry an address, a value and data, and for changes in
 * service readiness.
 */
package com.belralor.ublservice;

/** Receives the board's events (1 connection state, 2 key, 4 rx, 5 battery, 6 write) and service readiness. */
public interface UblScanListener {
	void onDeviceEvent(int event, String address, int value, int[] data);

	void onServiceReady(boolean ready);
}
