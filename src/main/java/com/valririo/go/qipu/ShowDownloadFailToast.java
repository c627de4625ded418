/*
 * When run, shows a short download-failed toast over the given activity; being a Toast call, it
 * belongs on the main thread.
 */
package com.valririo.go.qipu;

import android.widget.Toast;

import com.valririo.go.R;

final class ShowDownloadFailToast implements Runnable {
	final OpenQipuActivity activity;
	final int messageRes;
	
	ShowDownloadFailToast(OpenQipuActivity activity) {
		this.activity=activity;
		messageRes=R.string.download_qipu_fail;
	}
	
	@Override
	public final void run() {
		Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
	}
}
