/*
 * Application entry point that keeps a static handle to itself, loads the saved game options into
 * the shared ChallengeSettings, and starts the KGS client before the base application finishes its
 * own startup. Activities reach it through getInstance for the network check. They call
 * adjustOrientation to keep the screen in its current orientation family while still letting the
 * sensor flip it.
 */
package com.valririo.go;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.valririo.go.network.kgs.KgsClient;

import net.sf.gogui.go.InvalidKomiException;
import net.sf.gogui.go.Komi;

public class GoApplication extends com.valririo.util.CommonApplication {
	
	private static GoApplication inst;
	
	public static GoApplication getInstance() {
		return inst;
	}
	

	@Override
	public void onCreate() {
		// The instance is published first, so anything later in onCreate or in any activity can
		// call getInstance; until this line it returns null.
		inst = this;
		
		ChallengeSettings settings = ChallengeSettings.getInstance();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
				ChallengeSettings.context = getApplicationContext());
		settings.boardSize = sp.getInt("boardSize", 19);
		settings.handicap = sp.getInt("handicap", 0);
		String komi = sp.getString("komi", "5.5");
		settings.rules = sp.getString("rules", "Chinese");
		settings.level = sp.getInt("level", 1);
		settings.computerBlack = sp.getBoolean("computerBlack", false);
		settings.computerWhite = sp.getBoolean("computerWhite", true);
		settings.iFirst = sp.getBoolean("iFirst", true);
		// Komi is saved as a string, so it has to be parsed; if parsing throws, 5.5 is used, so
		// settings.komi is always set after startup.
		try {
			settings.komi = Komi.parseKomi(komi);
		} catch (InvalidKomiException e) {
			settings.komi = new Komi(5.5);
		}
		settings.musicOn = sp.getBoolean("musicOn", true);
		settings.historyNumber = sp.getInt("historyNumber", 5);
		settings.qipuVoice = sp.getBoolean("qipuVoice", true);
		settings.limitTime = sp.getBoolean("limitTime", true);
		settings.totalTime = sp.getInt("totalTime", 30);
		settings.overTime = sp.getInt("overTime", 15);
		settings.overTimeNum = sp.getInt("overTimeNum", 1);
		settings.playConfirm = sp.getBoolean("playConfirm", true);
		settings.autoPlayTime = sp.getInt("autoPlayTime", 3);
		
		KgsClient.initialize();
		
		super.onCreate();
	}

	/**
	 * 判断网络是否可用，网络错误需弹出警告
	 */
	public final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo(); 
		// A null active network means there is no connection at all; both that case and a network
		// that is not available count as offline.
		if(networkInfo == null || !networkInfo.isAvailable()) {
			return false;
		}
		return true;
	}
	

	public static void adjustOrientation(Activity activity) {
		// Only the current orientation decides the lock: a landscape screen stays landscape but
		// can turn 180 degrees with the sensor, and anything else is locked to sensor portrait.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

}
