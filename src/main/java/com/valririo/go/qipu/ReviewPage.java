package com.valririo.go.qipu;

/** Compile-level only until issue "start". */
public class ReviewPage extends QipuPage {
	public ReviewPage(OpenQipuActivity activity) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 4");
	}
}
