/*
 * Holds Go settings (board size, handicap, komi, rules and time limits) and the moves as board
 * points. Moves arrive as Point objects or as text coordinates, which parsePoint turns into
 * zero-based points. A pass or an unreadable move is stored as a null entry.
 */
package com.valririo.network.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class GoGameInfo extends GameInfo {
	private static final long serialVersionUID = 5771914243258198411L;
	public int mBoardSize = 19;
	public int mHandicap = 0;
	public String mKomi = "5.5";
	public String mRules = "Chinese";
	public boolean mLimitTime = true;
	public int mTotalTime = 30;
	public int mOverTime = 15;
	public int mOverTimeNum = 1;
	private ArrayList<Point> mMoves = new ArrayList<Point>();

	/**
	 * Also replaces the move list with the source's moves; the Point objects are shared, not
	 * cloned.
	 */
	public void copy(GameInfo info) {
		super.copy(info);
		if (info instanceof GoGameInfo) {
			GoGameInfo gameInfo = (GoGameInfo) info;
			this.mBoardSize = gameInfo.mBoardSize;
			this.mHandicap = gameInfo.mHandicap;
			this.mKomi = gameInfo.mKomi;
			this.mRules = gameInfo.mRules;
			this.mLimitTime = gameInfo.mLimitTime;
			this.mTotalTime = gameInfo.mTotalTime;
			this.mOverTime = gameInfo.mOverTime;
			this.mOverTimeNum = gameInfo.mOverTimeNum;
			this.mMoves.clear();
			this.mMoves.addAll(gameInfo.mMoves);
		}
	}
	
	public Serializable getMoves() {
		return mMoves;
	}
	
	private Point parsePoint(String pointStr) {
		Point ret;
		// Upper-casing with a fixed locale makes a lower-case letter map the same way whatever the
		// device's default locale.
		pointStr = pointStr.trim().toUpperCase(Locale.ENGLISH);
		if (pointStr.equals("PASS")) {
			ret = null;
		} else if (pointStr.length() < 2) {
			ret = null;
		} else {
			int x, y;
			char xc = pointStr.charAt(0);
			if (xc >= 'J')
				xc--; // Skip i
			x = xc - 'A';
			try {
				y = Integer.parseInt(pointStr.substring(1)) - 1;
				// On the default 19 board, "T19" gives x = 18 and y = 18, the last valid point,
				// while "U1" gives x = 19 and is rejected.
				if (x < 0 || x >= mBoardSize || y < 0 || y >= mBoardSize) {
					ret = null;
				} else {
					ret = new Point(x, y);
				}
			} catch (NumberFormatException e) {
				ret = null;
			}
		}
		return ret;
	}
	
	/**
	 * A null from parsePoint is still added; any other type is printed and nothing is added.
	 */
	public void addMove(Object move) {
		if (move instanceof String) {
			mMoves.add(parsePoint((String) move));
		} else if(move instanceof Point) {
			mMoves.add((Point)move);
		} else 
		{
			System.out.println(move+" not recognized");
		}
	}

	/**
	 * Removes up to count trailing moves; the argument must be an Integer because of the cast.
	 */
	public void undoMove(Object moveObj) {
		int count = (Integer) moveObj;
		for (int i = 0; i < count; ++i) {
			if (mMoves.size() > 0) {
				mMoves.remove(mMoves.size() - 1);
			}
		}
	}
	
	public void reset() {
		mMoves.clear();
	}
	
	/**
	 * Compares settings only, not moves, desk or status.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof GoGameInfo) {
			GoGameInfo info = (GoGameInfo) o;
			ret = (this.mBoardSize == info.mBoardSize 
					&& this.mHandicap == info.mHandicap 
					&& this.mKomi.equals(info.mKomi) 
					&& this.mRules.equals(info.mRules) 
					&& this.mLimitTime == info.mLimitTime 
					&& this.mTotalTime == info.mTotalTime 
					&& this.mOverTime == info.mOverTime
					&& this.mOverTimeNum == info.mOverTimeNum);
		}
		return ret;
	}
}
