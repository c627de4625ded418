package com.valririo.go.network.kgs;

import android.support.v4.app.FragmentManager;
import android.widget.TabHost;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

/** Joins the pager and the tabs. Compile-level only until issue "kgs". */
public class KgsTabController {
	public KgsTabController(JazzyViewPager pager, TabHost tabHost, FragmentManager manager) {
		throw new UnsupportedOperationException("GAPS.md section 6");
	}

	public void setTabs(KgsTabSpec[] tabs) {
		throw new UnsupportedOperationException("GAPS.md section 6");
	}

	public void onBack() {
		throw new UnsupportedOperationException("GAPS.md section 6");
	}
}
