package com.valririo.go.network.kgs;

/** A KGS event and the static listener registry. Compile-level only until issue "kgs". */
public class KgsClient {
	public interface KgsClientListener {
		void onNetworkEvent(KgsClient event);
	}

	public int eventType;
	public Object data;

	public static void initialize() {
	}

	public static void addListener(KgsClientListener listener) {
		throw new UnsupportedOperationException("GAPS.md section 6");
	}

	public static void removeListener(KgsClientListener listener) {
		throw new UnsupportedOperationException("GAPS.md section 6");
	}
}
