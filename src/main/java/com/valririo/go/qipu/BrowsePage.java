package com.valririo.go.qipu;

/** Compile-level only until issue "start". */
public class BrowsePage extends QipuPage {
	public BrowsePage(OpenQipuActivity activity) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 4");
	}
}
