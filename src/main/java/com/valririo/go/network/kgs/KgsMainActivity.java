/*
 * Main KGS screen: four tab fragments (online list, challenges, active games and account) are
 * wired into a swipeable pager through KgsTabController. While KgsSession.current exists, a
 * handler loop asks it for archive and puzzle news once per second. Destroying the activity closes
 * and clears that session, which also ends the loop. Back is handed to the tab controller instead
 * of the default handling.
 */
package com.valririo.go.network.kgs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.valririo.TextProgressBar;
import com.valririo.go.ActivityLogger;
import com.valririo.go.GoApplication;
import com.valririo.go.R;
import com.valririo.network.common.StatisticsData;

public class KgsMainActivity extends FragmentActivity implements KgsClient.KgsClientListener {
	private TextProgressBar progressBar;
	private Handler handler;
	private KgsTabController pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoApplication.adjustOrientation(this);
		setContentView(R.layout.kgs_game_main);
		
		handler = new Handler();
		progressBar = (TextProgressBar) findViewById(R.id.progressbar);
		
		
		JazzyViewPager pager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup must be called before tabs are added when the TabHost is found by id instead of
		// being managed by a TabActivity.
		tabHost.setup();
		
		// A limit of 6 covers all four tabs, so every fragment stays alive while the user pages
		// between them.
		pager.setOffscreenPageLimit(6);
		pagerAdapter = new KgsTabController(pager, tabHost, getSupportFragmentManager());

		KgsTabSpec[] tabs = new KgsTabSpec[] {
				new KgsTabSpec(new KgsOnlineListFragment(), "online", R.string.network_online_list, R.drawable.ic_online, R.drawable.ic_online_selected),
				new KgsTabSpec(new KgsChallengeFragment(), "challenge", R.string.kgs_new_game_list, android.R.drawable.ic_dialog_email, R.drawable.ic_online_selected),
				new KgsTabSpec(new KgsActiveGamesFragment(), "active", R.string.kgs_active_game_list, android.R.drawable.ic_dialog_map, R.drawable.ic_online_selected),
				new KgsTabSpec(new KgsAccountFragment(), "account", R.string.kgs_account, R.drawable.ic_user, R.drawable.ic_user_selected),
		};
		
		pagerAdapter.setTabs(tabs);
		
		ActivityLogger.log(StatisticsData.OP_OPEN_KGS_NETWORK_PLAY);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The controller decides what back does; this activity does not finish on its own
			// here.
			pagerAdapter.onBack();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		KgsClient.addListener(this);
		// Removing first means a repeated resume does not start a second polling loop next to the
		// first.
		handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 1000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		KgsClient.removeListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (KgsSession.current != null) {
            KgsSession.current.close();
            KgsSession.current = null;
        }
	}
	
    private Runnable pollRunnable = new Runnable() {
        @Override
        public final void run() {
            if (KgsSession.current != null) {
            	KgsSession.current.loadArchiveNews();
            	KgsSession.current.loadPuzzleNews();
                // Reschedules itself every second; once the session is null the loop stops,
                // because nothing is posted again.
                handler.postDelayed(this, 1000);
            }
        }
    };
	
	
	public final void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public final void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Registered in onResume, but every event is ignored here.
	 */
	@Override
	public final void onNetworkEvent(KgsClient event) {
	}
}
