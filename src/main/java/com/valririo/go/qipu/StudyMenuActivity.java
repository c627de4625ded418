/*
 * Study menu built from the studyMenu string array, where each row's handler either opens the
 * built-in record list or opens OpenQipuActivity for a result. A picker result with a non-empty
 * path is forwarded to GoPlayerActivity, so the picker and the player are chained through
 * onActivityResult under request code 1.
 */
package com.valririo.go.qipu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valririo.go.GoPlayerActivity;
import com.valririo.go.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyMenuActivity extends FragmentActivity {

	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_bg);
		list = (ListView)findViewById(R.id.list);
		
		((TextView)findViewById(R.id.titleText)).setText(R.string.study);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		String[] labels = getResources().getStringArray(R.array.studyMenu);
		for(int i = 0; i < labels.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("filename", labels[i]);
			items.add(item);
		}
		StudyMenuAdapter adapter = new StudyMenuAdapter(this, items,
				new String[]{"filename"}, new int[]{R.id.file_name});
		list.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, which both picker rows use, is handled. A result other than
		// RESULT_OK, or one without a non-empty path extra, starts nothing.
		switch(requestCode) {
		case 1:
			if(resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("path");
				if(filePath != null && !filePath.isEmpty()) {
					// The clone keeps every extra the picker returned, including path, and only
					// its target class changes, so the player receives what the picker set.
					Intent cloneIntent = (Intent)data.clone();
					cloneIntent.setClass(this, GoPlayerActivity.class);
					startActivity(cloneIntent);
				}
			}
			break;
		}
	}

	private final class StudyMenuAdapter extends SimpleAdapter {
		
		public StudyMenuAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) {
			super(context, data, R.layout.qipu_main_list_item, from, to);
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The handler is attached to the row's text view and is set again on each getView, so
			// it uses this row's position.
			view.findViewById(R.id.file_name).setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Row 0 needs no result and starts the explorer directly. Rows 1 and 2 open
					// the same picker with list type 2 and differ only in the mode extra, 5 or 3.
					// Any other row does nothing.
					switch(position) {
					case 0:
						QipuExplorerActivity.start(StudyMenuActivity.this);
						break;
					case 1:
						intent.setClass(StudyMenuActivity.this, OpenQipuActivity.class);
						intent.putExtra("qipu_list_type", 2);
						intent.putExtra("mode", 5);
						startActivityForResult(intent, 1);
						break;
					case 2:
						intent.setClass(StudyMenuActivity.this, OpenQipuActivity.class);
						intent.putExtra("qipu_list_type", 2);
						intent.putExtra("mode", 3);
						startActivityForResult(intent, 1);
						break;
					}
				}
			});
			return view;
		}
	}

	/**
	 * Launch helper that passes no extras.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, StudyMenuActivity.class);
		activity.startActivity(intent);
	}

}
