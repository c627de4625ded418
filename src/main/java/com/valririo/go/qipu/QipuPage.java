package com.valririo.go.qipu;

/** A page of OpenQipuActivity. Compile-level only until issue "start". */
public class QipuPage {
	protected final OpenQipuActivity activity;

	public QipuPage(OpenQipuActivity activity) {
		this.activity = activity;
	}

	public void handleBack() {
		throw new UnsupportedOperationException("GAPS.md section 4");
	}
}
