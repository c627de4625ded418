/*
 * Lists the exercise files of one challenge level and lets the player open them in order. The
 * intent gives the level's preference key, title resource and folder, and the stored value under
 * that key is the highest solved index, starting at -1. Rows up to one past that index are
 * enabled, and tapping a name records selectedIndex and opens the file in the editor. When the
 * editor returns result code 1 for an index beyond the stored progress, that index is saved and
 * the list redrawn, which unlocks the next row.
 */
package com.valririo.go.qipu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.go.GoPlayerActivity;
import com.valririo.go.R;
import com.valririo.go.prefs.PreferenceStore;
import com.valririo.util.BaseListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChallengeExerciseListActivity extends FragmentActivity {	
	
	private ExerciseListAdapter adapter;
	private ListView listView;
	
	/**
	 * Preference key for this level's progress; onCreate replaces it with the intent extra.
	 */
	private String challengeLevel="base_level";	
	
	//根据当前选择的难度，初始值设为-1，表示可以做第一个题目
	private int unlockedLevel=-1;
	
	/**
	 * Kept in the same order as the adapter's names, so a list position indexes straight into this
	 * array.
	 */
	File files[];
	/**
	 * Index last opened in the editor; -1 until a row is tapped.
	 */
	int selectedIndex=-1;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_challenge_bg);
		
		View rootView=findViewById(R.id.root_view);
		rootView.setBackground(null);
		
		listView=(ListView)findViewById(R.id.list);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {				
				finish();
			}			
		});		
				
		challengeLevel=getIntent().getStringExtra("challenge_level");
		int title=getIntent().getIntExtra("level_title", R.string.basic_level);
		((TextView)findViewById(R.id.titleText)).setText(title);
		String dir=getIntent().getStringExtra("extract_dir");
		
		PreferenceStore store=PreferenceStore.getInstance();
        // The default of -1 means nothing solved yet, so only row 0 is enabled.
        unlockedLevel=store.prefs.getInt(challengeLevel, -1);
		
		File qipuFileFolder=new File(dir);
		// A missing folder or an empty listing leaves no adapter set, so the list stays blank.
		if(qipuFileFolder.exists()) {
			files=qipuFileFolder.listFiles(QipuFileHelper.fileFilter());
			// Sorted by name, so a stored index always unlocks the same exercises.
			Arrays.sort(files);
			if(files.length!=0) {
				List<String> filenames=new ArrayList<String>();
				for(int i=0;i<files.length;i++) {
					filenames.add(files[i].getName());
				}
				
				adapter=new ExerciseListAdapter(this,filenames);
				listView.setAdapter(adapter);				
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Example: with unlockedLevel 2, solving row 3 stores 3 and enables row 4; solving row 1
		// again changes nothing.
		if(resultCode==1&&selectedIndex>unlockedLevel) {
			//更新进度
			unlockedLevel=selectedIndex;
			
			PreferenceStore store=PreferenceStore.getInstance();
            SharedPreferences.Editor editor=store.prefs.edit();
            editor.putInt(challengeLevel, unlockedLevel);
            editor.apply();
            
            //刷新界面
            adapter.notifyDataSetChanged();
		}
	}
	
	public static void start(Activity parent, String challengeLevel, int levelTitle, String qipuDir) {
		Intent intent=new Intent();
		intent.setClass(parent, ChallengeExerciseListActivity.class);
		intent.putExtra("challenge_level", challengeLevel);
		intent.putExtra("level_title", levelTitle);
		intent.putExtra("extract_dir", qipuDir);
		parent.startActivity(intent);
	}
	
	final class ExerciseListAdapter extends BaseListAdapter<String> {

		public ExerciseListAdapter(Context context, List<String> lists) {
			super(context, lists);			
		}

		@Override
		protected final View getView(final int position, View convertView) {
			ViewHolder viewHolder=null;
			
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.list_item, null);
				viewHolder.rootView=convertView.findViewById(R.id.root_view);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.file_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String filename = items.get(position);
			
			// Row i is open when i <= unlockedLevel+1: with progress -1 only row 0, with progress
			// 0 rows 0 and 1.
			if(position>unlockedLevel+1) {
				viewHolder.rootView.setEnabled(false);
				viewHolder.iconView.setEnabled(false);
				viewHolder.nameView.setEnabled(false);
				viewHolder.rootView.setClickable(false);
				viewHolder.iconView.setClickable(false);
				viewHolder.nameView.setClickable(false);
				// Views are recycled, so a locked row must drop a listener left over from an
				// earlier unlocked position.
				viewHolder.nameView.setOnClickListener(null);
			} else {
				viewHolder.rootView.setEnabled(true);
				viewHolder.iconView.setEnabled(true);
				viewHolder.nameView.setEnabled(true);
				viewHolder.rootView.setClickable(true);
				viewHolder.iconView.setClickable(true);
				viewHolder.nameView.setClickable(true);
				
				//连续选定题目
				viewHolder.nameView.setOnClickListener(new View.OnClickListener(){
					@Override
					public final void onClick(View v) {
						// The file is resolved at click time from files at this row's position; a
						// file deleted since the listing is ignored.
						File qipuFile=files[position];						
						if(qipuFile!=null&&qipuFile.exists()) {
							// Stored before launch so onActivityResult knows which exercise the
							// result belongs to.
							selectedIndex=position;
							String path=qipuFile.getAbsolutePath();
							String name=qipuFile.getName();
							GoPlayerActivity.startEditor(ChallengeExerciseListActivity.this, path, name);
						}
					}
				});
			}
			
			viewHolder.iconView.setImageResource(R.drawable.file);
			viewHolder.nameView.setText(filename);
			return convertView;
		}
		
		public final class ViewHolder {
			public View rootView;
			public ImageView iconView;
			public TextView nameView;
		}

		
	}	
}
