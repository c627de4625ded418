/*
 * Holds gobang settings (board size and time limits) and a move list of points, filled from Point
 * objects or from text coordinates parsed the same way as for Go. Undo always removes two moves,
 * whatever its argument.
 */
package com.valririo.network.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class GobangGameInfo extends GameInfo {
	private static final long serialVersionUID = 5117224802752111155L;
	public int mBoardSize = 19;
	public boolean mLimitTime = true;
	public int mTotalTime = 30;
	public int mMoveTime = 15;
	private ArrayList<Point> mMoves = new ArrayList<Point>();

	/**
	 * Replaces the move list with the source's moves, sharing the Point objects.
	 */
	public void copy(GameInfo info) {
		super.copy(info);
		if (info instanceof GobangGameInfo) {
			GobangGameInfo gameInfo = (GobangGameInfo) info;
			this.mBoardSize = gameInfo.mBoardSize;
			this.mLimitTime = gameInfo.mLimitTime;
			this.mTotalTime = gameInfo.mTotalTime;
			this.mMoveTime = gameInfo.mMoveTime;
			this.mMoves.clear();
			this.mMoves.addAll(gameInfo.mMoves);
		}
	}
	
	public Serializable getMoves() {
		return mMoves;
	}
	
	private Point parsePoint(String pointStr) {
		Point ret;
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
	 * The argument is ignored. Each call drops the last two moves, or fewer if the list is
	 * shorter; one stored move leaves an empty list.
	 */
	public void undoMove(Object moveObj) {
		if (mMoves.size() > 0) {
			mMoves.remove(mMoves.size() - 1);
		}
		if (mMoves.size() > 0) {
			mMoves.remove(mMoves.size() - 1);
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
		if (o instanceof GobangGameInfo) {
			GobangGameInfo info = (GobangGameInfo) o;
			ret = (this.mBoardSize == info.mBoardSize 
					&& this.mLimitTime == info.mLimitTime 
					&& this.mTotalTime == info.mTotalTime 
					&& this.mMoveTime == info.mMoveTime);
		}
		return ret;
	}
}
