/*
 * Shows the challenge level menu built from the levelMenu string array. When a row is tapped, it
 * extracts that level's bundled exercises from the app assets into the qipu base folder, then
 * opens the exercise list for them. Rows 0, 1 and 2 map to the base, middle and high levels, each
 * with its own progress key and title, and other rows do nothing. An empty or null extraction
 * result keeps the list from opening.
 */
package com.valririo.go.qipu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valririo.go.R;
import com.valririo.util.AssetExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeMenuActivity extends FragmentActivity {
	
	private ListView listView;
	
	private AssetManager assets;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		assets=getAssets();
		
		setContentView(R.layout.activity_challenge_bg);
		listView=(ListView)findViewById(R.id.list);		
		((TextView)findViewById(R.id.titleText)).setText(R.string.challenge);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {				
				finish();
			}			
		});
		List<Map<String,?>> list = new ArrayList<Map<String,?>>();
        String [] labels = getResources().getStringArray(R.array.levelMenu);
        // Each label becomes a one-entry map under filename, the key the adapter binds to the
        // file_name text view.
        for (int i=0;i<labels.length;i++){
            Map<String,Object> item = new HashMap<String, Object>();
            item.put("filename",labels[i]);
            list.add(item);
        }
        LevelMenuAdapter adapter = new LevelMenuAdapter(this, list,
                new String[]{"filename"}, new int[]{R.id.file_name});
        listView.setAdapter(adapter);
	}
	
	public static void start(Activity parent) {
		Intent intent=new Intent();
		intent.setClass(parent, ChallengeMenuActivity.class);
		parent.startActivity(intent);
	}
	
	private final class LevelMenuAdapter extends SimpleAdapter {    	
		public LevelMenuAdapter(Context context,
				List<? extends Map<String, ?>> data, String[] from, int[] to) {
			super(context, data, R.layout.level_menu_list_item, from, to);         
		}
		
		@Override
		public final View getView(final int position, final View convertView,
				final ViewGroup parent) {
        	// The base adapter handles recycling and text binding; only the click listener is
        	// added here.
        	View view =  super.getView(position, convertView, parent);
			// A new listener is set on every bind, so a recycled view always acts for the position
			// it now shows.
			view.findViewById(R.id.file_name).setOnClickListener(new View.OnClickListener(){
    			@Override
	            public final void onClick(View v) {
	                switch(position){
	                    case 0:
	                    	// Extraction runs in the click handler on the main thread, each time
	                    	// the row is tapped.
	                    	String dir=extract("base_level");
	                    	if(!TextUtils.isEmpty(dir)) {
	                    		 ChallengeExerciseListActivity.start(ChallengeMenuActivity.this, "base_level", R.string.basic_level, dir);
	                    	}
	                        break;
	                    case 1:
	                    	dir=extract("mid_level");
	                    	if(!TextUtils.isEmpty(dir)) {
	                    		ChallengeExerciseListActivity.start(ChallengeMenuActivity.this, "mid_level", R.string.middle_level, dir);
	                    	}
	                        break;
	                    case 2:
	                    	dir=extract("high_level");
	                    	if(!TextUtils.isEmpty(dir)) {
	                    		ChallengeExerciseListActivity.start(ChallengeMenuActivity.this, "high_level", R.string.difficult_level, dir);
	                    	}
	                    	break;
	                }
                }
            });			
			return view;			
		}
    }
	
	private final String extract(String challengeLevel) {
		// Returns the folder AssetExtractor reports for the level under the challenge asset
		// folder; callers treat null or empty as failure.
		return AssetExtractor.extract(assets, QipuFileHelper.getBaseDir(), "challenge", challengeLevel);
	}
}
