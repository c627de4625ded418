/*
 * An adapter over a list the caller owns. Count and items come straight from the list, and ids are
 * positions. The standard three-argument getView delegates to a two-argument one that subclasses
 * may override.
 */
package com.valririo.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over a list. Subclasses override getView(int, View), or the usual
 * getView(int, View, ViewGroup).
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	/**
	 * Null when the adapter was built with the list-only constructor.
	 */
	protected LayoutInflater inflater;
	protected List<T> items;

	public BaseListAdapter(List<T> items) {
		// The list is stored as given, so reset also empties the caller's list, and changes made
		// elsewhere need notifyDataSetChanged.
		this.items = items;
	}

	public BaseListAdapter(Context context, List<T> items) {
		this(items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Empties the list and refreshes the view. */
	public void reset() {
		items.clear();
		notifyDataSetChanged();
	}

	protected View getView(int position, View convertView) {
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView);
	}
}
