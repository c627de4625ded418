/*
 * Reports a screen-use operation code. The code is wrapped in a StatisticsData and posted as
 * message 2 to the register client's handler while a connection exists; otherwise it is only
 * written to the log.
 */
package com.valririo.go;

import android.os.Message;

import com.valririo.network.client.RegisterClient;
import com.valririo.network.common.StatisticsData;
import com.valririo.util.Logs;

/**
 * Records which screens are used, as StatisticsData of the Go game type, sent through the register
 * connection when one is open; otherwise it goes to the log.
 */
public class ActivityLogger {
	public static void log(int op) {
		StatisticsData data = new StatisticsData(1969, 0, StatisticsData.TYPE_GO, op);
		if (RegisterClient.connection != null) {
			RegisterClient client = RegisterClient.getInstance();
			client.handler.sendMessage(Message.obtain(client.handler, 2, data));
		} else {
			Logs.i("ActivityLogger", "op " + data.op);
		}
	}
}
