/*
 * Describes one player: id, game type, desk and side, a win, lost and draw record, a ready flag
 * and a last activity time. Equality rests on the id alone.
 */
package com.valririo.network.common;

import java.io.Serializable;

public class Entity implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int TYPE_GO = 0;
	public static final int TYPE_CHESS = 1;
	public static final int TYPE_CHINESE_CHESS = 2;
	public static final int TYPE_GOBANG = 3;
	public static final int TYPE_NUM = 4;
	public static final int TYPE_NONE = -1;

	public static final int SIDE_FIRST = 0;
	public static final int SIDE_SECOND = 1;
	public static final int SIDE_WATCHER = 2;
	public static final int SIDE_NONE = -1;

	/**
	 * Set in the constructor and never changed afterwards.
	 */
	private final int chessType;
	private String id;
	private String nickName;
	/**
	 * A deskId and side of -1 mean not seated; for side, -1 equals SIDE_NONE.
	 */
	private int deskId = -1;
	private int side = -1;
	private int win;
	private int lost;
	private int draw;
	private boolean ready = false;
	/**
	 * Wall-clock milliseconds, set at construction and refreshed by active().
	 */
	private long lastActiveTime = 0;

	public Entity(String name, int type) {
		this.id = name;
		this.chessType = type;
		lastActiveTime = System.currentTimeMillis();
	}

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public int getType() {
		return chessType;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	/**
	 * Swaps only between first and second; a watcher or an unseated entity keeps its side.
	 */
	public void changeSide() {
		if (side == SIDE_FIRST) {
			side = SIDE_SECOND;
		} else if (side == SIDE_SECOND) {
			side = SIDE_FIRST;
		}
	}

	public int getDeskId() {
		return deskId;
	}

	public void setDeskId(int deskId) {
		this.deskId = deskId;
	}

	public int getWin() {
		return win;
	}

	public void setWin(int win) {
		this.win = win;
	}

	public void addWin() {
		win++;
	}

	public int getLost() {
		return lost;
	}

	public void setLost(int lost) {
		this.lost = lost;
	}

	public void addLost() {
		lost++;
	}

	public int getDraw() {
		return draw;
	}

	public void setDraw(int draw) {
		this.draw = draw;
	}

	public void addDraw() {
		draw++;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void active() {
		lastActiveTime = System.currentTimeMillis();
	}

	public long getLastActivityTime() {
		return lastActiveTime;
	}

	/**
	 * Two entities are equal when their ids match, whatever their desk, side, readiness or record.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Entity))
			return false;
		return ((Entity) o).getId().equals(this.getId());
	}

	public String toString() {
		return "Entity:(id:" + getId() + ",type:" + chessType + ",desk:"
				+ deskId + ",side:" + side + ",win:" + getWin() + ",lost:"
				+ getLost() + ")";
	}
}
