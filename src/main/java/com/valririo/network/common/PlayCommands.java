/*
 * Integer codes for play commands and their sub-commands, with helpers that turn a code into its
 * constant name for logging.
 */
package com.valririo.network.common;

public class PlayCommands {
	public static final int NEW_GAME = 1;
	public static final int START = 2;
	public static final int PAUSE = 3;
	public static final int PLAY_MOVE = 4;
	public static final int UNDO = 5;
	public static final int RESIGN = 6;
	public static final int DRAW = 7;
	public static final int JOIN = 8;
	public static final int QUIT = 9;
	public static final int LOGOUT = 10;
	public static final int DESK_LIST = 11;
	public static final int GAME_INFO = 12;
	public static final int RESULT = 13;
	public static final int GET_MOVES = 14;
	public static final int GET_HISTORY_LIST = 15;
	public static final int LOAD_HISTORY = 16;
	public static final int SEND_MESSAGE = 17;
	public static final int SEND_PING = 18;
	public static final int SUPPORT_UNDO = 19;
	
	/**
	 * Sub-command codes lie in a separate range from the commands above; getSubCmdStr names them,
	 * and getCmdStr reports them as unknown.
	 */
	public static final int REQUEST = 100;
	public static final int AGREE = 101;
	public static final int REFUSE = 102;
	public static final int RESULT_FIRST_WIN = 200;
	public static final int RESULT_SECOND_WIN = 201;
	public static final int RESULT_DRAW = 302;

	/**
	 * An unmatched value gives "unknown cmd" followed directly by the number, for example "unknown
	 * cmd100".
	 */
	public static final String getCmdStr(int cmd) {
		String ret;
		switch(cmd) {
		case NEW_GAME: ret="NEW_GAME";break;
		case START: ret="START";break;
		case PAUSE: ret="PAUSE";break;
		case PLAY_MOVE: ret="PLAY_MOVE";break;
		case UNDO: ret="UNDO";break;
		case RESIGN: ret="RESIGN";break;
		case DRAW: ret="DRAW";break;
		case JOIN: ret="JOIN";break;
		case QUIT: ret="QUIT";break;
		case LOGOUT: ret="LOGOUT";break;
		case DESK_LIST: ret="DESK_LIST";break;
		case GAME_INFO: ret="GAME_INFO";break;
		case RESULT: ret="RESULT";break;
		case GET_MOVES: ret="GET_MOVES";break;
		case GET_HISTORY_LIST: ret="GET_HISTORY_LIST";break;
		case LOAD_HISTORY: ret="LOAD_HISTORY";break;
		case SEND_MESSAGE: ret="SEND_MESSAGE";break;
		case SEND_PING: ret="SEND_PING";break;
		case SUPPORT_UNDO: ret="SUPPORT_UNDO";break;
		default: ret = "unknown cmd" + cmd;
		}
		return ret;
	}
	
	/**
	 * Command codes are not in this table; for example, 5 gives "unknown subcmd5".
	 */
	public static String getSubCmdStr(int subCmd) {
		String ret;
		switch(subCmd) {
		case REQUEST: ret="REQUEST";break;
		case AGREE: ret="AGREE";break;
		case REFUSE: ret="REFUSE";break;
		case RESULT_FIRST_WIN: ret="RESULT_FIRST_WIN";break;
		case RESULT_SECOND_WIN: ret="RESULT_SECOND_WIN";break;
		case RESULT_DRAW: ret="RESULT_DRAW";break;
		default: ret = "unknown subcmd" + subCmd;
		}
		return ret;
	}
}
