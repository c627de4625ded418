/*
 * Browses the cache directory passed as arg_dir and plays the record the user selects.
 * showDirectory sets currentDir, pushes or pops a display-name segment on pathStack for the title,
 * and reloads currentFiles through QipuFileHelper's filter and adapter. Tapping a folder descends
 * into it. Back, from the button or the system, walks up to the parent until only the start
 * segment remains, and then finishes.
 */
package com.valririo.go.qipu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.go.GoPlayerActivity;
import com.valririo.go.R;
import com.valririo.util.AssetExtractor;

import java.io.File;
import java.util.Stack;

public class QipuFileListActivity extends FragmentActivity {

	private ListView fileList;
	File[] currentFiles;	// 当前列表中的文件(夹)
	
	private TextView titleView;
	
	private Stack<String>  pathStack = new Stack<String>();
	private File currentDir;     // 标记当前所在的目录(UI)
	
	String dirPath; // 起始目录, 仅在返回到起始目录时结束活动
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_study_list);
		dirPath = getIntent().getStringExtra("arg_dir");
		this.fileList = (ListView)findViewById(R.id.files);
		this.titleView = (TextView)findViewById(R.id.titleText);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// currentFiles is the array the adapter was built from, so the list position
				// indexes it directly.
				File selectedFile = currentFiles[position];
				if(selectedFile.isDirectory()) {
					showDirectory(selectedFile, true);
				}
				else {
					// The second path is built from the start directory and the file's bare name.
					GoPlayerActivity.startPlayback(QipuFileListActivity.this, selectedFile.getAbsolutePath(), dirPath + "/" + selectedFile.getName());
				}
			}});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				goBack();
			}
		});
		
		showDirectory(new File(dirPath), true);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * Example: starting in D gives the stack [D]; opening S gives [D, S]; back shows S's parent D
	 * and pops to [D]; pressing back again finishes.
	 */
	final void goBack() {
		if(pathStack.size() > 1) {
			if(currentDir != null) {
				showDirectory(currentDir.getParentFile(), false);
			}
		}
		else {
			finish();
		}
	}
	
	/**
	 * A call with forward set to false expects dirFile to be the parent of the directory being
	 * left, so the pop removes the segment that was pushed for it.
	 */
	private void showDirectory(File dirFile, boolean forward) {
		currentDir = dirFile;
		
		String dirName = AssetExtractor.displayName(dirFile.getAbsolutePath());
		if(forward) {
			pathStack.push(dirName);
		}
		else {
			pathStack.pop();
		}
		
		String title = "";
		for(int i = 0; i < pathStack.size(); i++) {
			title += pathStack.get(i);
			if(i < pathStack.size() - 1) {
				title += " / ";
			}
		}
		titleView.setText(title);
		
		currentFiles = dirFile.listFiles(QipuFileHelper.fileFilter());
		fileList.setAdapter(QipuFileHelper.createAdapter(this, currentFiles, "basic"));
	}
	

	public static void start(Activity activity, String dirPath) {
		Intent intent = new Intent();
		intent.setClass(activity, QipuFileListActivity.class);
		intent.putExtra("arg_dir", dirPath);
		activity.startActivity(intent);
	}

}
