/*
 * Holds the settings of a Chinese chess game, namely handicap and time limits, plus a list of
 * integer moves. It fills the move hooks of GameInfo so callers can add, undo, fetch and clear
 * moves without knowing the game type.
 */
package com.valririo.network.common;

import java.io.Serializable;
import java.util.ArrayList;

public class ChineseChessGameInfo extends GameInfo {
	private static final long serialVersionUID = 3180449908095742376L;
	private ArrayList<Integer> mMoves = new ArrayList<Integer>();
	public int mHandicap = 0;
	public boolean mLimitTime = true;
	public int mTotalTime = 30;
	public int mOverTime = 15;

	public ChineseChessGameInfo() {
		mMoves.clear();
	}
	
	/**
	 * Copies the base fields and, when the source is also a ChineseChessGameInfo, its four
	 * settings; the move list is left unchanged.
	 */
	public void copy(GameInfo info) {
		super.copy(info);
		if (info instanceof ChineseChessGameInfo) {
			ChineseChessGameInfo gameInfo = (ChineseChessGameInfo) info;
			this.mHandicap = gameInfo.mHandicap;
			this.mLimitTime = gameInfo.mLimitTime;
			this.mTotalTime = gameInfo.mTotalTime;
			this.mOverTime = gameInfo.mOverTime;
		}
	}
	
	public void addMove(Object move) {
		if (move instanceof Integer) {
			mMoves.add((Integer) move);
		}
	}

	/**
	 * Removes up to count trailing moves; for example, 3 with two stored moves empties the list
	 * without error. A non-Integer argument is ignored.
	 */
	public void undoMove(Object moveObj) {
		if (moveObj instanceof Integer) {
			int count = (Integer) moveObj;
			for (int i = 0; i < count; ++i) {
				if (mMoves.size() > 0) {
					mMoves.remove(mMoves.size() - 1);
				}
			}
		}
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes show up here.
	 */
	public Serializable getMoves() {
		return mMoves;
	}
	
	public void reset() {
		mMoves.clear();
	}
	
	/**
	 * Compares only the four settings, so games with different moves or desks are equal.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof ChineseChessGameInfo) {
			ChineseChessGameInfo info = (ChineseChessGameInfo) o;
			ret = (this.mHandicap == info.mHandicap 
					&& this.mLimitTime == info.mLimitTime 
					&& this.mTotalTime == info.mTotalTime 
					&& this.mOverTime == info.mOverTime);
		}
		return ret;
	}
}
