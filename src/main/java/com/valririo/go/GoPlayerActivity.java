/*
 * Single host activity for every board screen: the "mode" intent extra picks which GameBoard view
 * is built and shown, and lifecycle, key and context-menu events are forwarded to that board.
 * Static launch helpers build the intent, and the editor is started for a result. When a result
 * comes back carrying a file path, the same activity rebuilds its board from the returned intent.
 * Every callback reads the shared board field, so they rely on setupMode having created one.
 */
package com.valririo.go;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.valririo.go.editor.FinishableBoardView;
import com.valririo.go.play.PlayBoardView;
import com.valririo.go.puzzle.PuzzleBoardView;
import com.valririo.go.qipu.QipuBoardView;
import com.valririo.go.review.ReviewBoardView;
import com.valririo.go.tutorial.TutorialBoardView;
import com.valririo.network.NetworkHolder;
import com.valririo.network.common.StatisticsData;

public class GoPlayerActivity extends FragmentActivity implements PlayBoardView.GameFinishListener {
	/**
	 * Request code checked in onActivityResult; the same value is also set as the result code when
	 * the editor reports that it has finished.
	 */
	private final static int FINISH_EDITING = 1;
	
	GameBoard board;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setupMode();
		GoApplication.adjustOrientation(this);
	}
	
	private void setupMode() {
		Intent intent = getIntent();
		// Without a mode extra, 4 is used, which opens QipuBoardView in mode 4.
		int mode = intent.getIntExtra("mode", 4);
		
		// When setupMode runs again after an editor result, the board it replaces is released
		// first.
		if (board != null) {
			board.release();
		}
		
		// Each case also logs which kind of screen was opened; an unknown mode returns before
		// setContentView and leaves board unchanged.
		switch (mode) {
		case 5:
		case 8:
			board = new PlayBoardView(this);
			ActivityLogger.log(StatisticsData.OP_OPEN_FORMAT);
			break;
		case 9:
			board = new TutorialBoardView(this);
			ActivityLogger.log(StatisticsData.OP_OPEN_FORMAT);
			break;
		case 3:
			board = new PuzzleBoardView(this);
			ActivityLogger.log(StatisticsData.OP_OPEN_DEAD_LIVE);
			break;
		case 1:
		{
			boolean showTitle = intent.getBooleanExtra("show_last", true);
			ReviewBoardView reviewView = new ReviewBoardView(this, showTitle);
			
			if (intent.getBooleanExtra("hide_new_btn", false)) {
				reviewView.hideNewButton();
			}
			
			board = reviewView;
			ActivityLogger.log(StatisticsData.OP_OPEN_LOCAL_PLAY);
		}
			break;
		case 4:
			board = new QipuBoardView(this, 4);
			ActivityLogger.log(StatisticsData.OP_OPEN_QIPU);
			break;
		case 6:
			board = new QipuBoardView(this, 6);
			ActivityLogger.log(StatisticsData.OP_OPEN_QIPU);
			break;
		case 7:
			board = new QipuBoardView(this, 7);
			ActivityLogger.log(StatisticsData.OP_OPEN_QIPU);
			break;
		case 10:
		{
			FinishableBoardView editorView = new FinishableBoardView(this);
			editorView.setGameFinishListener(this);
			board = editorView;
			ActivityLogger.log(StatisticsData.OP_OPEN_QIPU);
		}
			break;
		default:
			return;
		}
		setContentView(board);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		board.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		board.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// As this screen goes away, the board held in MainActivity.boardInterface is released and
		// any open network client is closed, before the local board is released.
		if (MainActivity.boardInterface != null) {
			MainActivity.boardInterface.release();
		}
		
		super.onDestroy();
		
		if (NetworkHolder.client != null)
			NetworkHolder.client.close();
		board.release();
	}
		
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The board gets first chance at the item; the default handling runs only when there is no
		// board or the board returns false.
		return board != null && board.onMenuItem(item) || super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// After the board handles back, control falls through to return true, so the activity
			// itself never finishes on back and closing is left to the board.
			board.handleBack();
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_G:
		case KeyEvent.KEYCODE_J:
		case KeyEvent.KEYCODE_N:
		case KeyEvent.KEYCODE_U:
		// These keys are consumed here so the default handling never sees them; onKeyUp consumes
		// the matching releases.
		case KeyEvent.KEYCODE_SPACE:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_G:
		case KeyEvent.KEYCODE_J:
		case KeyEvent.KEYCODE_N:
		case KeyEvent.KEYCODE_U:
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == FINISH_EDITING && resultCode == Activity.RESULT_OK) {
			String filePath = data.getStringExtra("path");
			
			// A missing or empty path leaves the current board in place; otherwise the result
			// intent becomes this activity's intent, so setupMode reads its mode and path.
			if (filePath != null && !filePath.isEmpty()) {
				setIntent(data);
				setupMode();
			}
		}
	}


	public static void startPlayback(Activity activity, String path, String filename) {
		// Mode 9 builds TutorialBoardView, started as a plain launch without waiting for a result.
		launch(activity, 9, path, filename, false, true, false);
	}
	
	private static void launch(Activity activity, int mode, String path, String filename,
			boolean hideNewBtn, boolean showTitle, boolean wait) {
		Intent intent = new Intent();
		intent.setClass(activity, GoPlayerActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("hide_new_btn", hideNewBtn);
		intent.putExtra("show_last", showTitle);
		intent.putExtra("path", path);
		intent.putExtra("title", filename);
		// With wait set, the intent is started with request code 0; otherwise it is a plain start.
		if (wait) {
			activity.startActivityForResult(intent, 0);
		} else {
			activity.startActivity(intent);
		}
	}
	
	public static void startEditor(Activity activity, String path, String filename) {
		// Mode 10 builds the FinishableBoardView editor; the new button is hidden and the caller
		// waits for a result.
		launch(activity, 10, path, filename, true, false, true);
	}

	@Override
	public final void onGameFinish() {
		// The editor signals completion to its caller by setting FINISH_EDITING as this activity's
		// result code.
		setResult(FINISH_EDITING);
	}
}
