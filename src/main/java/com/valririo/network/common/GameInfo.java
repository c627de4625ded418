/*
 * Base game description shared by every game type: desk, game type and status. Its move hooks do
 * nothing here and are overridden by the per-game subclasses.
 */
package com.valririo.network.common;

import java.io.Serializable;

public class GameInfo implements Serializable {
	private static final long serialVersionUID = 2368805921599147327L;
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_PLAYING = 1;
	public static final int STATUS_FINISH = 2;
	public int deskId;
	public int chessType;
	public int status = STATUS_IDLE;
	
	public void copy(GameInfo info) {
		deskId = info.deskId;
		chessType = info.chessType;
		status = info.status;
	}
	
	public void addMove(Object move) {
		
	}
	
	public void undoMove(Object move) {
		
	}
	
	/**
	 * There is no move list at this level, so callers get null unless a subclass overrides this.
	 */
	public Serializable getMoves() {
		return null;
	}

	public void reset() {
		
	}
	
	/**
	 * Any GameInfo, subclasses included, counts as equal to a plain one.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof GameInfo) {
			ret = true;
		}
		return ret;
	}
}
