/*
 * Base of the KGS list tabs: while resumed, it rebuilds the whole list from KgsSession.current on
 * each server message. A subclass's fill() supplies the rows and one key per row.
 */
package com.valririo.go.network.kgs;

import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/** A tab listing part of what the KGS server has sent; refreshed on each of its messages. */
abstract class KgsListFragment extends ListFragment implements KgsClient.KgsClientListener {
	/** What each row stands for, row by row */
	final List<Object> keys = new ArrayList<Object>();

	/** Adds the rows of the session's state, each with its key. */
	abstract void fill(KgsSession session, List<String> rows);

	@Override
	public void onResume() {
		super.onResume();
		KgsClient.addListener(this);
		// Messages applied while paused were never heard here, so the list is rebuilt on return.
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		KgsClient.removeListener(this);
	}

	@Override
	public void onNetworkEvent(KgsClient event) {
		if (event.eventType == KgsClient.EVENT_MESSAGE) {
			refresh();
		}
	}

	private void refresh() {
		List<String> rows = new ArrayList<String>();
		// keys is cleared along with the new rows, so row i and keys.get(i) stay paired; fill must
		// add exactly one key per row.
		keys.clear();
		if (KgsSession.current != null) {
			fill(KgsSession.current, rows);
		}
		// With no session the list gets an empty adapter rather than keeping stale rows.
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
