/*
 * Hosts a stack of qipu pages chosen by integer code: 1 is intro, 2 is play, 3 is review, and any
 * other value is browse. pushPage builds the page and records its code. popPage drops the top code
 * and rebuilds the page below, finishing when the stack empties or exit is requested. Each
 * setContentView call also lays a hidden, centred progress bar over the window, which showLoading
 * and hideLoading toggle through the UI handler.
 */
package com.valririo.go.qipu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Stack;

public class OpenQipuActivity extends FragmentActivity {
	
	private Stack<Integer> pageStack=new Stack<Integer>();
	private QipuPage currentPage;
	
	Handler uiHandler;
	private ProgressBar loadingBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHandler=new Handler();
		
		Intent intent=getIntent();		
		// Without the extra the first page is play, code 2.
		int pageCode=intent.getIntExtra("qipu_list_type", 2);
		pushPage(pageCode);		
	}
    
    @Override
	public void onPause() {
		super.onPause();
		if(loadingBar!=null){
			loadingBar.setVisibility(View.GONE);
		}
	}
	
	protected final void pushPage(int page){
		// openPage replaces currentPage; the stack holds only codes, so going back to a page
		// builds a fresh instance.
		openPage(page);
		pageStack.push(page);
	}
	
	protected final void popPage(boolean exit){
		if(pageStack.isEmpty()){
			finish();
		} else {			
			pageStack.pop();
			
			if(loadingBar!=null) loadingBar.setVisibility(View.GONE);
			
			// Example: with stack [1,2], popPage(false) leaves [1] and rebuilds the intro page;
			// popping again leaves [] and finishes.
			if(exit||pageStack.isEmpty()){
				finish();
			} else {
				openPage(pageStack.peek());
			}
		}
	}
	
	protected final void showLoading() {
		// Posted so pages can call this from any thread; loadingBar is set only once
		// setContentView has run with a ViewGroup decor view.
		uiHandler.post(new Runnable(){
			@Override
			public final void run() {
				loadingBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	protected final void hideLoading() {
		uiHandler.post(new Runnable(){
			@Override
			public final void run() {
				loadingBar.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void setContentView(View view) {		
		super.setContentView(view);	
		addOverlayViews();
	}

	@Override
	public void setContentView(int layoutResID) {		
		super.setContentView(layoutResID);
		addOverlayViews();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	switch(keyCode) {	
	    	case KeyEvent.KEYCODE_BACK: {
	    		// The page on screen (currentPage) gets the back key.
	    		if(currentPage!=null){
	    			currentPage.handleBack();
	    		} else {
	    			popPage(false);
	    		}	        	
	            return true;
	        }	        
	        default:
	            return super.onKeyDown(keyCode, event);	    
	    }
	}
	
	/**
	 * Runs on each setContentView, so every call adds another overlay and progress bar, and
	 * loadingBar points at the newest one.
	 */
	private void addOverlayViews() {
		View decorView=getWindow().getDecorView();
		//添加一个空的SurfaceView，再在其上覆盖居中的进度条
		if(decorView instanceof ViewGroup) {
			ViewGroup parent=(ViewGroup)decorView;
			
			SurfaceView overlayView=new SurfaceView(this);
			overlayView.setLayoutParams(new ViewGroup.LayoutParams(0,0));			
			parent.addView(overlayView);
			
			loadingBar=new ProgressBar(this);
			FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.CENTER;
			loadingBar.setLayoutParams(layoutParams);
			parent.addView(loadingBar);
			
			loadingBar.setVisibility(View.GONE);
		}		
	}
    
    private void openPage(int page){
		switch(page){
		case 1:
			currentPage=new IntroPage(this);
			break;
		case 2:
			// Play mode comes from the intent extra mode, defaulting to 4.
			int mode = getIntent().getIntExtra("mode", 4);
			currentPage=new PlayPage(this, mode);
			break;
		case 3:			
			currentPage=new ReviewPage(this);			
			break;
		default:
			currentPage=new BrowsePage(this);
			break;
		}		
	}	
}
