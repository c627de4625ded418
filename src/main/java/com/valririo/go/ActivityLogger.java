package com.valririo.go;

/** Records a StatisticsData operation. Compile-level only until issue "server". */
public class ActivityLogger {
	public static void log(int op) {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}
}
