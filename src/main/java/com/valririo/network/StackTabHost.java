/*
 * Extends the support FragmentTabHost so every tab spec passed to addTab is also kept in its own
 * list in insertion order, alongside a settable Activity reference.
 */
package com.valririo.network;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class StackTabHost extends FragmentTabHost
{
	private Activity activity;
	private List<TabSpec> tabSpecs = new ArrayList<TabSpec>();
	private List<Object> stack = new ArrayList<Object>();

	public StackTabHost(Context context)
	{
		super(context);
	}

	public StackTabHost(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void addTab(TabSpec tabSpec)
	{
		super.addTab(tabSpec);
		// Recorded only after the superclass accepts the tab, so a throw there leaves the list
		// unchanged.
		tabSpecs.add(tabSpec);
	}
}
