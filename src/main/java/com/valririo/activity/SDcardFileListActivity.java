/*
 * Lists the files in a directory given by the launching intent, keeping only those that match an
 * extension from the intent. Each file name is shown with one shared icon. onCreate passes this
 * screen's layout and view IDs to initViews, which calls back into onInitContent to read the
 * extras and fill the list.
 */
package com.valririo.activity;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.valririo.R;
import com.valririo.util.AssetExtractor;
import com.valririo.util.Logs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDcardFileListActivity extends CommonListActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews(R.layout.explorer_file_list, R.id.files, R.id.titleText, R.id.back);
		
	}
	
	protected File[] files;

	@Override
	protected final void onInitContent() {
		String path  = getIntent().getStringExtra("intent_arg_path");
		// Defaults to 0 when the extra is absent.
		int fileIconId = getIntent().getIntExtra("intent_arg_file_res", 0); //文件图标
		String title = getIntent().getStringExtra("intent_arg_title_res"); //标题
		titleView.setText(title);
		final AssetExtractor.ExtensionFilter filter = new AssetExtractor.ExtensionFilter(getIntent().getStringExtra("intent_arg_file_extension")); //文件类型过滤后缀名
		// listFiles returns null when the path is not a readable directory.
		files = new File(path).listFiles(filter);
		
		// With no matching files, no adapter is set and the list stays empty.
		if (files!=null && files.length>0) {  
			List<Map<String, Object>> filelist = new ArrayList<Map<String, Object>>();  
			for (int i = 0; i < files.length; i++) { //显示指定文件
				Logs.i("SDcardFileListActivity", "file = "+files[i]);
				Map<String,Object> map = new HashMap<String, Object>();  
				// The keys match the from-array below: "filename" binds to the text view and
				// "icon" to the image view as a resource ID.
				map.put("icon", fileIconId);  
				map.put("filename", files[i].getName());  
				filelist.add(map);  
				// Each pass sets a new adapter over the list built so far, so after the last pass
				// every file is shown.
				SimpleAdapter adapter = new SimpleAdapter(this,  
						filelist, R.layout.list_item, new String[] { "filename", "icon" }, new int[] {  
								R.id.file_name,R.id.icon/*必须返回资源ID*/});  
	
				listView.setAdapter(adapter);  
			}  

		}  
	}

}
