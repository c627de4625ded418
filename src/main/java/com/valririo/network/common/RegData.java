/*
 * Registration message made of a command, a sub-command and a payload, encoded to and from Netty
 * buffers. The payload is either a UserInfo of four strings or a single small integer. deassemble
 * chooses between the two by how many bytes remain after the header.
 */
package com.valririo.network.common;

import io.nadron.client.util.NettyUtils;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.Serializable;

public class RegData implements Serializable {
	private static final long serialVersionUID = 2820662876933356815L;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_ERROR_USER_EXISTS = 1;
	public static final int RESULT_ERROR_NO_CONNECT = 2;
	public static final int RESULT_UNKNOWN = -1;
	public int cmd;
	public int subCmd;
	public Object obj;
	
	public RegData(int cmd, int subCmd, Object obj) {
		this.cmd = cmd;
		this.subCmd = subCmd;
		this.obj = obj;
	}
	
	/**
	 * Layout: a 4-byte cmd, a 1-byte subCmd, then either the UserInfo strings or one byte for an
	 * Integer; any other payload returns null. The Integer is written as a byte, so only its low 8
	 * bits survive.
	 */
	public ByteBuf assemble() {
		ByteBuf ret = null;
		if (obj instanceof UserInfo) {
			ByteBuf headBuf = Unpooled.buffer(5);
			headBuf.writeInt(cmd);
			headBuf.writeByte(subCmd);
			UserInfo user = (UserInfo) obj;
			ret = Unpooled.wrappedBuffer(headBuf, user.assemble());
		} else if(obj instanceof Integer) {
			ret = Unpooled.buffer(6);
			ret.writeInt(cmd);
			ret.writeByte(subCmd);
			ret.writeByte((Integer)obj);
		}
		return ret;
	}
	
	/**
	 * Accepts only cmd 1968; any other value returns null, with the four bytes already consumed.
	 */
	public static RegData deassemble(ByteBuf buf) {
		RegData ret = null;
		int cmd = buf.readInt();
		if (cmd == 1968) {
			// readByte is signed, so a subCmd above 127 comes back negative; for example, 200
			// becomes -56.
			int subCmd = buf.readByte();
			Object obj = null;
			// More than six remaining bytes means a UserInfo body. Otherwise a single byte is
			// read, and it arrives boxed as a Byte, not an Integer.
			if (buf.readableBytes() > 6) {
				obj = UserInfo.deassemble(buf);
			} else {
				obj = buf.readByte();
			}
			ret = new RegData(cmd, subCmd, obj);
		}
		return ret;
	}
	
	public static class UserInfo implements Serializable {
		private static final long serialVersionUID = -4238300680737495376L;
		public String name;
		public String password;
		public String nickName;
		public String email;
		public UserInfo(String name, String password, String nickName, String email) {
			this.name = name;
			this.password = password;
			this.nickName = nickName;
			this.email = email;
		}
		
		public ByteBuf assemble() {
			return NettyUtils.writeStrings(name, password, nickName, email);
		}
		
		/**
		 * Reads a short length before each string, in the same order assemble writes them: name,
		 * password, nickname, email.
		 */
		public static UserInfo deassemble(ByteBuf buf) {
			String name = NettyUtils.readString(buf, buf.readShort());
			String password = NettyUtils.readString(buf, buf.readShort());
			String nickName = NettyUtils.readString(buf, buf.readShort());
			String email = NettyUtils.readString(buf, buf.readShort());
			return new UserInfo(name, password, nickName, email);
		}
	}
}
