package com.valririo.go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valririo.go.network.NetworkMainMenu;
import com.valririo.go.qipu.ChallengeMenuActivity;
import com.valririo.go.qipu.RobotMenuActivity;
import com.valririo.go.qipu.StudyMenuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's start: one row per screen that nothing else opens (R.array.mainMenu, in order).
 */
public class MainActivity extends FragmentActivity {
	public static BoardInterface boardInterface;

	private final static int CONNECT_BOARD = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_bg);
		((TextView)findViewById(R.id.titleText)).setText(R.string.app_name);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		String[] names = getResources().getStringArray(R.array.mainMenu);
		for(int i = 0; i < names.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("filename", names[i]);
			items.add(item);
		}
		((ListView)findViewById(R.id.list)).setAdapter(new MainMenuAdapter(this, items,
				new String[]{"filename"}, new int[]{R.id.file_name}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == CONNECT_BOARD && resultCode == RESULT_OK && data != null) {
			boardInterface = new BoardInterface(this, data.getStringExtra("BtBoardName"));
		}
	}

	private final class MainMenuAdapter extends SimpleAdapter {

		public MainMenuAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) {
			super(context, data, R.layout.qipu_main_list_item, from, to);
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Rebound on every getView so a recycled row gets its own position.
			view.findViewById(R.id.file_name).setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					switch(position) {
					case 0:
						StudyMenuActivity.start(MainActivity.this);
						break;
					case 1:
						ChallengeMenuActivity.start(MainActivity.this);
						break;
					case 2:
						startActivity(new Intent(MainActivity.this, RobotMenuActivity.class));
						break;
					case 3:
						startActivity(new Intent(MainActivity.this, NetworkMainMenu.class));
						break;
					case 4:
						startActivityForResult(new Intent(MainActivity.this, BTBoardConnectActivity.class), CONNECT_BOARD);
						break;
					}
				}
			});
			return view;
		}
	}
}
