/*
 * Connects to a game server as a guest to play Go against a robot, with a cancellable progress
 * dialog shown while connecting. The GameClient is kept in the shared NetworkHolder and reports
 * through the ClientListener callbacks, each of which is posted through uiHandler so its UI work
 * runs on the main thread. A successful login swaps the dialog for a RobotGameView. A failed
 * login, a connect failure or a disconnect shows a toast and finishes. onDestroy detaches both
 * client listeners, closes the client and clears the holder.
 */
package com.valririo.go.network.robot;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.valririo.go.ActivityLogger;
import com.valririo.go.GoApplication;
import com.valririo.go.R;
import com.valririo.network.NetworkHolder;
import com.valririo.network.client.ClientListener;
import com.valririo.network.client.GameClient;
import com.valririo.network.common.Entity;
import com.valririo.network.common.StatisticsData;

import java.util.Random;

public class RobotPlayActivity extends FragmentActivity implements DialogInterface.OnCancelListener, ClientListener {	
	
	private ProgressDialog connectDialog;
	private Handler uiHandler;	
	private RobotGameView gameView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GoApplication.adjustOrientation(this);
		// Without a network the activity ends before any dialog or client is made, so onDestroy's
		// null checks cover this path.
		if(!GoApplication.getInstance().isNetworkAvailable()){
			Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			finish();			
			return;
		}
		
		connectDialog = new ProgressDialog(this);	
		connectDialog.setMessage(getResources().getText(R.string.network_robot_connecting));
		connectDialog.setOnCancelListener(this);
		connectDialog.show();		
		
		// Client parameters: a random guest name in the range guest0 to guest49999, then two fixed
		// values, then the server host from the pref_server preference or its default.
		String[] params=new String[]{"guest"+(new Random()).nextInt(50000),"guest","GoGameRoom",
				PreferenceManager.getDefaultSharedPreferences(this).getString("pref_server", "203.0.113.10")};
		NetworkHolder.client = new GameClient(Entity.TYPE_GO,params);		
		
		uiHandler=new Handler();
		
		ActivityLogger.log(StatisticsData.OP_OPEN_NETWORK_PLAY);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The listener is attached on every resume rather than only in onCreate, and it is only
		// detached in onDestroy.
		if(NetworkHolder.client!=null) {
			NetworkHolder.client.mListener=this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		
		// Both listeners are cleared before close so the client holds no reference back into this
		// activity or its game view once it is shut down.
		if(NetworkHolder.client!=null) {
			NetworkHolder.client.mListener=null;
			NetworkHolder.client.gameListener=null;
			
			NetworkHolder.client.close();
			NetworkHolder.client=null;
		}
		
		if(connectDialog!=null) connectDialog.cancel();
		// gameView exists only after a successful login, so earlier exits skip this.
		if(gameView!=null) gameView.handleBack();
	}

	@Override
	public final void onLoginResult(final boolean success) {
		uiHandler.post(new Runnable() {
			public final void run() {	
				// The dialog is dismissed on both outcomes before the result picks between
				// finishing and showing the board.
				connectDialog.dismiss();
				
				if(!success) {
					Toast.makeText(RobotPlayActivity.this, R.string.network_robot_connect_fail, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					gameView=new RobotGameView(RobotPlayActivity.this);
					setContentView(gameView);
				}
			}
		});
	}
	
	@Override
	public final void onConnectFailed() {
		uiHandler.post(new Runnable() {
			public final void run() {			
				Toast.makeText(RobotPlayActivity.this, R.string.network_robot_connect_fail, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	@Override
	public final void onDisconnected() {
		uiHandler.post(new Runnable() {
			public final void run() {				
				Toast.makeText(RobotPlayActivity.this, R.string.network_robot_disconnect, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * Cancelling the connect dialog, for example with back, ends the activity, and onDestroy then
	 * closes the client.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {		
		finish();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			
		case KeyEvent.KEYCODE_BACK:
			// Before login gameView is null, so the key is consumed with no effect here.
			if(gameView!=null) gameView.handleBack();
            return true;
            
        default:
        	return super.onKeyDown(keyCode, event);	            
        }
	}
}
