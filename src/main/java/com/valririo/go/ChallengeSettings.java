/*
 * Keeps one process-wide, mutable set of game options: getInstance always returns the same object,
 * created when the class loads, so a change made through any caller is seen by every other caller.
 */
package com.valririo.go;

import android.content.Context;

import net.sf.gogui.go.Komi;

/** The game settings GoApplication loads. */
public class ChallengeSettings {
	private static final ChallengeSettings instance = new ChallengeSettings();
	public static Context context;

	public int boardSize = 19;
	public int handicap;
	/**
	 * Starts as null until some caller assigns a Komi.
	 */
	public Komi komi;
	public String rules = "Chinese";
	public int level = 1;
	public boolean computerBlack;
	public boolean computerWhite = true;
	public boolean iFirst = true;
	public boolean musicOn;
	public int historyNumber;
	public boolean qipuVoice;
	public boolean limitTime;
	public int totalTime;
	public int overTime;
	public int overTimeNum;
	public boolean playConfirm;
	public int autoPlayTime;

	public static ChallengeSettings getInstance() {
		return instance;
	}
}
