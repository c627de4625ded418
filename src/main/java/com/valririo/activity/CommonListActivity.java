/*
 * A base activity for list screens. A subclass calls initViews, which sets the layout and binds
 * the list and title views. It then calls the onInitContent hook, attaches an item click listener
 * and makes the back view finish the activity.
 */
package com.valririo.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class CommonListActivity extends FragmentActivity {

	protected ListView listView;
	protected TextView titleView;

	protected final void initViews(final int layout, int listId, int titleId, int backId){
		setContentView(layout);
		listView = (ListView) findViewById(listId);
		titleView = (TextView) findViewById(titleId);
		// Runs after listView and titleView are assigned, so an override can use them.
		onInitContent();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
			}
		});
		
		findViewById(backId).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void onInitContent(){

	}

}
