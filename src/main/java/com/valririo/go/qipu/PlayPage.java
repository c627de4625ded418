package com.valririo.go.qipu;

/** Compile-level only until issue "start". */
public class PlayPage extends QipuPage {
	public PlayPage(OpenQipuActivity activity, int mode) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 4");
	}
}
