package com.valririo.go;

import com.valririo.network.common.StatisticsData;
import com.valririo.util.Logs;

/**
 * Records which screens are used, as StatisticsData of the Go game type. Issue "server" sends it
 * through the register connection when one is open; otherwise it goes to the log.
 */
public class ActivityLogger {
	public static void log(int op) {
		StatisticsData data = new StatisticsData(1969, 0, StatisticsData.TYPE_GO, op);
		Logs.i("ActivityLogger", "op " + data.op);
	}
}
