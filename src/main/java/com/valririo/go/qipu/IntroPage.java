package com.valririo.go.qipu;

/** Compile-level only until issue "start". */
public class IntroPage extends QipuPage {
	public IntroPage(OpenQipuActivity activity) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 4");
	}
}
