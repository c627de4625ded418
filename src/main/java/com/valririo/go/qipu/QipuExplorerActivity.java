/*
 * Lists the built-in basic game records and unpacks the chosen one before opening it. onCreate
 * reads the asset basic/info, a ';'-separated list of entries such as name=Joseki,file=j.zip; and
 * fills fileNames in reading order and fileByName from label to archive. It then builds the list
 * rows from fileNames. A click uses the list position to index fileNames, and unpackBasic extracts
 * that archive into a cache directory that it stores in currentPath. QipuFileListActivity is then
 * started on currentPath.
 */
package com.valririo.go.qipu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valririo.go.R;
import com.valririo.util.AssetExtractor;
import com.valririo.util.Logs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** 
 * 面向应用内置基本棋谱的列表。
 */
public class QipuExplorerActivity extends FragmentActivity {

	private AssetManager assets;
	
	private View backButton;
	private TextView titleView;
	private ListView fileList;
	
	String[] fileNames; // 所有的文件名称（构造基础列表视图）
	private Map<String, String> fileByName = new HashMap<String, String>(); // 在assets中的实际位置
	
	/**
	 * Segments of the title bar; in this activity it is cleared and given a single root segment,
	 * so the title never has more than one part.
	 */
	private Stack<String> pathStack = new Stack<String>();
	
	/**
	 * Cache directory of the last archive passed to unpackBasic, which the click handler hands to
	 * the file list.
	 */
	String currentPath;
	
	
	private boolean ready;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.assets = getAssets();
		
		setContentView(R.layout.activity_study_list);
		this.fileList = (ListView)findViewById(R.id.files);
		this.titleView = (TextView)findViewById(R.id.titleText);
		this.backButton = findViewById(R.id.back);

		// 从 basic/info 读取棋谱列表构造列表
		InputStream input = null;
		ArrayList<String> files = new ArrayList<String>();
		try {
			input = assets.open("basic/info");
			// The whole asset is buffered first, because entries are found by scanning the
			// complete text for ';'.
			ByteArrayOutputStream fileData = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for(int len; (len = input.read(buffer)) != -1; ) {
				fileData.write(buffer, 0, len);
			}
			// Decoded with the platform default charset; trim drops surrounding whitespace so a
			// trailing newline after the final ';' is not read as an entry.
			String groupData = new String(fileData.toByteArray()).trim();
			int start = 0;
			while(start < groupData.length()) {
				// 跳过分隔符
				while(start < groupData.length() && groupData.charAt(start) == ';') {
					start++;
				}
				if(start >= groupData.length()) {
					break;
				}
				
				// 找到下一个分隔符，提取本条信息。若找不到下一个分隔符(格式错), 直接跳出
				int end = start;
				while(end < groupData.length() && groupData.charAt(end) != ';') {
					end++;
				}
				if(end >= groupData.length()) {
					break;
				}
				
				String entry = groupData.substring(start, end).trim();
				start = end + 1;
				
				// Each entry holds comma-separated key=value pairs; 'name=Joseki,file=j.zip'
				// yields name Joseki and file j.zip. Values are trimmed but keys are not, so a
				// space after a comma makes that pair's key fail to match. Pairs with no '=' or an
				// empty key are ignored.
				StringTokenizer tokens = new StringTokenizer(entry, ",");
				String name = null;
				String file = null;
				while(tokens.hasMoreTokens()) {
					String pair = tokens.nextToken();
					int split = pair.indexOf('=');
					if(split > 0) {
						String key = pair.substring(0, split);
						String value = pair.substring(split + 1);
						if(key.equals("name")) {
							name = value.trim();
						}
						else if(key.equals("file")) {
							file = value.trim();
						}
					}
				}
				
				// An entry missing either key is skipped. A repeated name overwrites its archive
				// in fileByName but is added to the list again.
				if(name != null && file != null) {
					fileByName.put(name, file);
					files.add(name);
				}
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		finally {
			if(input != null) {
				try {
					input.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// fileNames stays null when no entry was read, and the click handler then closes the
		// activity.
		if(files.size() > 0) {
			fileNames = files.toArray(new String[files.size()]);
		}
		this.ready = false;

		// 构造列表
		String[] names = fileNames != null ? fileNames : new String[0];
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for(int i = 0; i < names.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			// The row shows AssetExtractor.displayName of the label, while the click handler uses
			// the raw label at the same position in fileNames.
			item.put("filename", AssetExtractor.displayName(names[i]));
			items.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.qipu_list_item,
				new String[]{"filename"}, new int[]{R.id.file_name});
		fileList.setAdapter(adapter);
		
		pathStack.clear();
		pathStack.push(getResources().getString(R.string.study_basic));
		updateTitle();
		
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logs.e("QipuExplorerActivity", "onItemClick() position:" + position);
				
				if(fileNames == null) {
					Logs.e("QipuExplorer", "zip files is null");
					finish();
				}
				else {
					// Rows were built in fileNames order, so the list position is also the index
					// into fileNames. The next screen opens only if extraction succeeded or the
					// directory already existed.
					if(unpackBasic(fileNames[position])) {
						QipuFileListActivity.start(QipuExplorerActivity.this, currentPath);
					}
				}
			}});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				finish();
			}
		});
		
		
		// This notice appears on every onCreate, including when the activity is recreated.
		new AlertDialog.Builder(this).setMessage(R.string.notice_only_app)
				.setTitle(android.R.string.dialog_alert_title)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}}).create().show();
	}

	/**
	 * Joins the pathStack segments with ' / '; with only the root segment here, the title is just
	 * that string.
	 */
	private void updateTitle() {
		String title = "";
		for(int i = 0; i < pathStack.size(); i++) {
			title += pathStack.get(i);
			if(i < pathStack.size() - 1) {
				title += " / ";
			}
		}
		titleView.setText(title);
	}
	

	/**
	 * Extracts basic/<archive> into a cache directory named after the display label. Only whether
	 * that directory exists decides if extraction is skipped, so it runs once per label until it
	 * succeeds: a failed extraction removes the directory.
	 */
	private boolean unpackBasic(String filename) {
		currentPath = QipuFileHelper.toCachePath("basic/" + filename);
		File pathFile = new File(currentPath);
		if(!pathFile.exists()) { // 检查缓存目录中该文件是否已经解压
			filename = fileByName.get(filename);   //get file names in zip from "info" by its article names
			InputStream input = null;
			try {
				input = assets.open("basic/" + filename);
				ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(input));
				
				try {
					// 遍历解压条目
					ZipEntry entry;
					while((entry = zipInput.getNextEntry()) != null) {
						// Entry names may include subdirectories, so each file's parent
						// directories are created before it is written.
						File entryFile = new File(currentPath + "/" + entry.getName());
						entryFile.getParentFile().mkdirs();
						// A file that already exists is left unchanged, and its entry's data is
						// not read; getNextEntry then moves past it.
						if(!entryFile.exists()) {
							ByteArrayOutputStream output = new ByteArrayOutputStream(); 
							byte[] buffer = new byte[1024];
							int len = 0;
							while((len = zipInput.read(buffer)) != -1) {
								output.write(buffer, 0, len); 
							}
							// An entry that yields no bytes, such as a directory entry, creates no
							// file.
							if(output.size() > 0) {
								byte[] data = output.toByteArray();
								BufferedOutputStream fileOutput = null;
								try {
									fileOutput = new BufferedOutputStream(new FileOutputStream(entryFile));
									fileOutput.write(data);
								}
								finally {
									if(fileOutput != null) {
										fileOutput.close();
									}
								}
							}
						}
					}
				}
				finally {
					zipInput.close();
				}
			}
			catch(IOException e) {
				e.printStackTrace();
				// The partly extracted directory goes, so the next click extracts again.
				deleteTree(pathFile);
				return false;
			}
			finally {
				if(input != null) {
					try {
						input.close();
					}
					catch(IOException e) {}
				}
			}
		}
		return true;
	}

	/**
	 * Depth-first: children are deleted before their directory, because File.delete does not
	 * remove a non-empty directory. listFiles returns null for a plain file, which ends the
	 * recursion.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for(int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}

	/**
	 * Launch helper that passes no extras.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, QipuExplorerActivity.class);
		activity.startActivity(intent);
	}
}
