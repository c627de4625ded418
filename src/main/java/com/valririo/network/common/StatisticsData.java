/*
 * Usage-statistics record holding a command, a sub-command, a game type and an operation code. It
 * is packed into a seven-byte buffer and read back.
 */
package com.valririo.network.common;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.Serializable;

public class StatisticsData implements Serializable {
	private static final long serialVersionUID = -7984204968788487204L;
	public static final int TYPE_GO = 0;
	public static final int TYPE_CHESS = 1;
	public static final int TYPE_CHINESE_CHESS = 2;
	public static final int TYPE_GOBANG = 3;
	
	public static final int OP_RUN_APP = 0;
	public static final int OP_OPEN_LOCAL_PLAY = 1;
	public static final int OP_OPEN_NETWORK_PLAY = 2;
	public static final int OP_OPEN_QIPU = 3;
	public static final int OP_OPEN_DEAD_LIVE = 4;
	public static final int OP_OPEN_FORMAT = 5;
	public static final int OP_OPEN_ENDGAMES = 6;
	public static final int OP_OPEN_KGS_NETWORK_PLAY = 7;
	
	public int cmd;
	public int subCmd;
	public int chessType;
	public int op;
	public StatisticsData(int cmd, int subCmd, int chessType, int op) {
		this.cmd = cmd;
		this.subCmd = subCmd;
		this.chessType = chessType;
		this.op = op;
	}
	
	/**
	 * Layout: a 4-byte cmd, then one byte each for subCmd, chessType and op, so 4 + 1 + 1 + 1 = 7
	 * bytes; values above 255 keep only their low 8 bits.
	 */
	public ByteBuf assemble() {
		ByteBuf ret = Unpooled.buffer(7);
		ret.writeInt(cmd);
		ret.writeByte(subCmd);
		ret.writeByte(chessType);
		ret.writeByte(op);
		return ret;
	}
	
	/**
	 * Accepts only cmd 1969; otherwise it returns null after the cmd has been read. The three
	 * bytes are signed, so a value over 127 reads back negative.
	 */
	public static StatisticsData deassemble(ByteBuf buf) {
		StatisticsData ret = null;
		int cmd = buf.readInt();
		if (cmd == 1969) {
			int subCmd = buf.readByte();
			int chessType = buf.readByte();
			int op = buf.readByte();
			ret = new StatisticsData(cmd, subCmd, chessType, op);
		}
		return ret;
	}
}
