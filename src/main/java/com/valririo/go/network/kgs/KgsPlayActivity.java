/*
 * Hosts a Go board for KGS play. The intent's mode picks a local board view (mode 1, the default)
 * or a KGS board view, and the activity closes at once when no KGS session is current. The
 * activity listens to KgsClient from onResume until onDestroy, which also releases the board view.
 * Back key presses go to the board view.
 */
package com.valririo.go.network.kgs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.valririo.go.ActivityLogger;
import com.valririo.go.GameBoard;
import com.valririo.go.GoApplication;
import com.valririo.go.R;
import com.valririo.network.common.StatisticsData;

public class KgsPlayActivity extends FragmentActivity implements KgsClient.KgsClientListener {	
		
	private Handler uiHandler;	
	private GameBoard playView=null;
	private ProgressBar waitingBar;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GoApplication.adjustOrientation(this);
		
		Intent intent=getIntent();
				
		// The extra named gameId is passed to either view as its board size, defaulting to 0.
		int mode=intent.getIntExtra("mode", 1);
		int board_size=intent.getIntExtra("gameId", 0);
		
		if(mode==1) {
			playView=new LocalPlayView(this,null,board_size);
		} else {
			// Only the non-local branch marks this activity's intent with path "kgs".
			intent.putExtra("path", "kgs");
			playView=new KgsPlayView(this,board_size);
		}
		
		if(KgsSession.current==null) {
			finish();
			return;
		}
		
		setContentView(playView);			
		
		uiHandler=new Handler();
		
		
		waitingBar=(ProgressBar)findViewById(R.id.waitingProgressBar);
		
		ActivityLogger.log(StatisticsData.OP_OPEN_KGS_NETWORK_PLAY);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			
		// Back is consumed here and never reaches the default handling, so the board view decides
		// whether to leave.
		case KeyEvent.KEYCODE_BACK:
			playView.handleBack();
            return true;
            
        default:
        	return super.onKeyDown(keyCode, event);	            
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		KgsClient.addListener(this);		
	}

	@Override
	public void onPause() {
		super.onPause();		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
		playView.release();
			
		KgsClient.removeListener(this);		
	}

	@Override
	public final void onNetworkEvent(KgsClient event) {
		switch(event.eventType) {	
		}		
	}	
}
