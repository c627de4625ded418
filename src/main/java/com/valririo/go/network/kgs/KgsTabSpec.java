/*
 * Holds what one tab needs, as KgsTabController.setTabs reads it: its page fragment, tag, title
 * string and the icons for normal and selected state.
 */
package com.valririo.go.network.kgs;

import android.support.v4.app.Fragment;

/** One tab of KgsMainActivity. */
public class KgsTabSpec {
	public final Fragment fragment;
	public final String tag;
	public final int titleRes;
	public final int iconRes;
	public final int selectedIconRes;

	public KgsTabSpec(Fragment fragment, String tag, int titleRes, int iconRes, int selectedIconRes) {
		this.fragment = fragment;
		this.tag = tag;
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.selectedIconRes = selectedIconRes;
	}
}
