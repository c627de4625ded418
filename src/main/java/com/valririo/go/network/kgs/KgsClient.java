/*
 * Carries KGS events from the network side to the screens. post() moves an event onto the main
 * thread through handler, and deliver() calls each registered listener in turn. initialize() must
 * run before the first post(), since it creates handler and also empties the listener list.
 */
package com.valririo.go.network.kgs;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A KGS event (eventType, data) and the static registry of those listening; events arrive on the main thread. */
public class KgsClient {
	public interface KgsClientListener {
		void onNetworkEvent(KgsClient event);
	}

	/** data is the org.b.c.b.j result of a login */
	public static final int EVENT_LOGIN = 0;
	/** data is a JSONObject message the server sent, already applied to the session */
	public static final int EVENT_MESSAGE = 1;

	public int eventType;
	public Object data;

	/**
	 * Copy-on-write, so a listener may add or remove itself during deliver() without breaking the
	 * loop.
	 */
	private static final List<KgsClientListener> listeners = new CopyOnWriteArrayList<KgsClientListener>();
	private static Handler handler;

	public KgsClient(int eventType, Object data) {
		this.eventType = eventType;
		this.data = data;
	}

	public static void initialize() {
		listeners.clear();
		handler = new Handler(Looper.getMainLooper());
	}

	public static void addListener(KgsClientListener listener) {
		// A listener added twice would hear each event twice, so duplicates are skipped; onResume
		// may run many times for one fragment.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(KgsClientListener listener) {
		listeners.remove(listener);
	}

	/** Hands the event to every listener; call on the main thread. */
	static void deliver(KgsClient event) {
		for (KgsClientListener l : listeners) {
			l.onNetworkEvent(event);
		}
	}

	/** Delivers the event on the main thread. */
	static void post(final int eventType, final Object data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(new KgsClient(eventType, data));
			}
		});
	}
}
