/*
 * A serializable message exchanged with the game server; toString shows the command and
 * sub-command through PlayCommands for logging.
 */
package com.valririo.network.common;

import java.io.Serializable;

/**
 * A message of the game server: a PlayCommands command and sub-command, a payload, and the entity
 * that sent it (null when the server itself sends it).
 */
public class GameData implements Serializable {
	/**
	 * A fixed id, so serialized messages stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public int cmd;
	public int subCmd;
	public Object obj;
	public Entity entity;

	public GameData(int cmd, int subCmd, Object obj, Entity entity) {
		this.cmd = cmd;
		this.subCmd = subCmd;
		this.obj = obj;
		this.entity = entity;
	}

	@Override
	public String toString() {
		return PlayCommands.getCmdStr(cmd) + "/" + PlayCommands.getSubCmdStr(subCmd) + " " + obj + " from " + entity;
	}
}
