/*
 * Menu screen for network play: it fills a list from the networkMainMenu string array and opens
 * the robot game or the KGS login screen, depending on the tapped entry. Each row stores its index
 * in the array as its id. Dispatch in the click listener therefore uses array indices, not list
 * positions.
 */
package com.valririo.go.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valririo.go.R;
import com.valririo.go.network.kgs.KgsLoginActivity;
import com.valririo.go.network.robot.RobotPlayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkMainMenu extends FragmentActivity {
	private TextView titleText;
	private View backButton;
	private ListView listView;
	private Handler handler;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_bg);
		
		handler = new Handler();
		listView = (ListView) findViewById(R.id.list);
		
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.network_play);
		
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				finish();
			}
		});
		
		loadMenuItems();
	}


	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void loadMenuItems() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] menus = getResources().getStringArray(R.array.networkMainMenu);
		for (int i = 0; i < menus.length; i++) {
			// Entries 0 and 2 are left out, but the others keep their array index in "id"; with a
			// four-entry array, list positions 0 and 1 carry ids 1 and 3.
			if (i == 0 || i == 2) continue;
			
	        Map<String, Object> map = new HashMap<String, Object>();
            map.put("filename", menus[i]);
            map.put("id", i);
            list.add(map);
		}
		MenuAdapter adapter = new MenuAdapter(this, list, 
				new String[] {"filename"}, new int[] {R.id.file_name});
		listView.setAdapter(adapter);
	}
	
	private final class MenuAdapter extends SimpleAdapter {
		public MenuAdapter(Context context, List<? extends Map<String, ?>> data,
				String[] from, int[] to) {
			super(context, data, R.layout.qipu_main_list_item, from, to);
		}

		@Override
		public final long getItemId(int position) {
			final Map<?, ?> map = (Map<?, ?>) getItem(position);
			// Returns the array index stored by loadMenuItems instead of the list position, which
			// is the value the click switch compares against.
			return (Integer) map.get("id");
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// The listener is set again on every getView call, recycled views included, so it
			// always acts on the row's current position; ids without a case do nothing.
			view.findViewById(R.id.file_name).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public final void onClick(View v) {
					switch ((int)getItemId(position)){
					case 0: {
						Intent intent = new Intent();
						intent.setClass(NetworkMainMenu.this, RobotPlayActivity.class);
						startActivity(intent);
					}
						break;
					case 1: {
						Intent intent = new Intent();
						intent.setClass(NetworkMainMenu.this, KgsLoginActivity.class);
						// gameType 0 is also the value KgsLoginActivity uses when the extra is
						// missing.
						intent.putExtra("gameType", 0);
						startActivity(intent);
					}
						break;
					}
				}
			});
			return view;
		}
	}
}
