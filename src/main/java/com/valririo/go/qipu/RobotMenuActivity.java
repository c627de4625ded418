/*
 * Builds a list from the robotMenu string array, using an adapter that attaches a click handler to
 * each row. A click stores the current level in savedLevel, sets a start level chosen by the row,
 * and launches the player. When this screen comes back to the front, onResume writes savedLevel
 * back into the settings.
 */
package com.valririo.go.qipu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valririo.go.ChallengeSettings;
import com.valririo.go.GoPlayerActivity;
import com.valririo.go.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu of four challenge entries. Each one sets the starting level in the shared
 * ChallengeSettings and starts a game against the computer (GoPlayerActivity, play mode 8).
 */
public class RobotMenuActivity extends FragmentActivity {

	private ListView list;
	private ChallengeSettings settings = ChallengeSettings.getInstance();
	/**
	 * -1 means no row has been clicked yet, so onResume leaves the level alone. It is never set
	 * back to -1, so every later resume restores the last saved value.
	 */
	private int savedLevel = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_bg);
		list = (ListView)findViewById(R.id.list);
		
		((TextView)findViewById(R.id.titleText)).setText(R.string.challenge);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		String[] labels = getResources().getStringArray(R.array.robotMenu);
		for(int i = 0; i < labels.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("filename", labels[i]);
			items.add(item);
		}
		RobotMenuAdapter adapter = new RobotMenuAdapter(this, items,
				new String[]{"filename"}, new int[]{R.id.file_name});
		list.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 设置当前等级起步 - 若是从menu中点击返回，还原
		if(savedLevel != -1) {
			settings.level = savedLevel;
		}
	}
	
	private final class RobotMenuAdapter extends SimpleAdapter {
		
		public RobotMenuAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) {
			super(context, data, R.layout.qipu_main_list_item, from, to);
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The handler is attached to the row's text view, not to the list. It is set again
			// each time the row is bound, so it always captures the current position.
			view.findViewById(R.id.file_name).setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Rows 0 to 3 set start levels 1, 4, 7 and 10. For example, with level 5, row
					// 1 gives savedLevel 5 and level 4, and returning to this screen restores 5.
					// Any other row leaves the level unchanged but still launches the game.
					switch(position) {
					case 0:
						// 设置当前等级起步 - 若是从menu中点击返回，还原
						savedLevel = settings.level;
						settings.level = 1;
						break;
					case 1:
						savedLevel = settings.level;
						settings.level = 4;
						break;
					case 2:
						savedLevel = settings.level;
						settings.level = 7;
						break;
					case 3:
						savedLevel = settings.level;
						settings.level = 10;
						break;
					}
					intent.setClass(RobotMenuActivity.this, GoPlayerActivity.class);
					intent.putExtra("mode", 8);
					startActivity(intent);
				}
			});
			return view;
		}
	}

}
