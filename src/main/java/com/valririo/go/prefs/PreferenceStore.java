/*
 * Wraps the app's default SharedPreferences in one shared instance, built the first time it is
 * asked for.
 */
package com.valririo.go.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valririo.go.ChallengeSettings;

/** The app's default SharedPreferences. */
public class PreferenceStore {
	private static PreferenceStore instance;
	public final SharedPreferences prefs;

	private PreferenceStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static synchronized PreferenceStore getInstance() {
		if (instance == null) {
			// ChallengeSettings.context must be set before the first call; the store built here is
			// kept in the static field and returned on every later call.
			instance = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(ChallengeSettings.context));
		}
		return instance;
	}
}
