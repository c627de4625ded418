/*
 * Keeps a TabHost and a JazzyViewPager on the same index. The pager takes its pages from the
 * KgsTabSpec array, the tabs carry only indicators, and each side's change listener moves the
 * other. setTabs() builds the tabs and installs this object as adapter and listener, so nothing is
 * shown before it runs.
 */
package com.valririo.go.network.kgs;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

/** Joins the pager and the tabs: a tab shows its page and a swipe selects its tab. */
public class KgsTabController extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
		TabHost.TabContentFactory, ViewPager.OnPageChangeListener {
	private final JazzyViewPager pager;
	private final TabHost tabHost;
	/**
	 * Empty until setTabs, so getCount() is 0 before then.
	 */
	private KgsTabSpec[] tabs = new KgsTabSpec[0];

	public KgsTabController(JazzyViewPager pager, TabHost tabHost, FragmentManager manager) {
		super(manager);
		this.pager = pager;
		this.tabHost = tabHost;
	}

	public void setTabs(KgsTabSpec[] tabs) {
		this.tabs = tabs;
		Resources res = pager.getResources();
		for (KgsTabSpec tab : tabs) {
			StateListDrawable icon = new StateListDrawable();
			// The selected state goes in first because a StateListDrawable uses the first matching
			// entry; the empty state set that follows matches everything and serves as the
			// fallback.
			icon.addState(new int[] { android.R.attr.state_selected }, res.getDrawable(tab.selectedIconRes));
			icon.addState(new int[0], res.getDrawable(tab.iconRes));
			// Tab i and page i come from the same spec, which lets the listeners pass indices
			// across unchanged.
			tabHost.addTab(tabHost.newTabSpec(tab.tag).setIndicator(res.getString(tab.titleRes), icon).setContent(this));
		}
		pager.setAdapter(this);
		pager.addOnPageChangeListener(this);
		tabHost.setOnTabChangedListener(this);
	}

	/** Back: the previous tab, or leaves the screen from the first. */
	public void onBack() {
		int current = pager.getCurrentItem();
		// On the first tab, back leaves the screen, so the pager's context has to be an Activity
		// for the cast.
		if (current > 0) {
			pager.setCurrentItem(current - 1);
		} else {
			((Activity) pager.getContext()).finish();
		}
	}

	@Override
	public Fragment getItem(int position) {
		return tabs[position].fragment;
	}

	@Override
	public int getCount() {
		return tabs.length;
	}

	@Override
	public void onTabChanged(String tabId) {
		pager.setCurrentItem(tabHost.getCurrentTab());
	}

	@Override
	public View createTabContent(String tag) {
		// Tab content is only an empty placeholder; the pager shows the real page.
		return new View(pager.getContext());
	}

	@Override
	public void onPageSelected(int position) {
		tabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
