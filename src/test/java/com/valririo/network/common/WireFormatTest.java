/*
 * Round trips RegData and StatisticsData through Netty ByteBufs: assemble() writes a buffer and
 * deassemble() reads it back, checking the leading cmd first. Also pins the names PlayCommands
 * gives to codes and how Entity compares and swaps sides.
 */
package com.valririo.network.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.Test;

public class WireFormatTest {
	@Test
	public void regDataUserInfoRoundTrip() {
		RegData sent = new RegData(1968, 1, new RegData.UserInfo("ann", "secret1", "Ann", "a@b.c"));
		// Every user info field comes back as written.
		RegData got = RegData.deassemble(sent.assemble());
		assertEquals(1968, got.cmd);
		assertEquals(1, got.subCmd);
		RegData.UserInfo user = (RegData.UserInfo) got.obj;
		assertEquals("ann", user.name);
		assertEquals("secret1", user.password);
		assertEquals("Ann", user.nickName);
		assertEquals("a@b.c", user.email);
	}

	@Test
	public void regDataResultIsOneSignedByte() {
		RegData got = RegData.deassemble(new RegData(1968, 2, 200).assemble());
		// An integer result is written as one byte, so 200 reads back as 200 - 256 = -56.
		assertEquals((byte) -56, got.obj);
		// A String payload is not assembled; the result is null.
		assertNull(new RegData(1968, 2, "text").assemble());
	}

	@Test
	public void wrongLeadingCmdGivesNull() {
		ByteBuf buf = new RegData(1969, 0, 1).assemble();
		// A buffer led by the other message's cmd yields null.
		assertNull(RegData.deassemble(buf));
		// After that refusal two bytes are still unread in the buffer.
		assertEquals(2, buf.readableBytes());
		// The check holds the other way too: StatisticsData rejects the RegData cmd.
		assertNull(StatisticsData.deassemble(new StatisticsData(1968, 0, 0, 3).assemble()));
	}

	@Test
	public void statisticsRoundTrip() {
		StatisticsData got = StatisticsData.deassemble(new StatisticsData(1969, 0, StatisticsData.TYPE_GO,
				StatisticsData.OP_OPEN_KGS_NETWORK_PLAY).assemble());
		assertEquals(StatisticsData.TYPE_GO, got.chessType);
		assertEquals(7, got.op);
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void shortStatisticsBufferThrows() {
		ByteBuf buf = Unpooled.buffer();
		buf.writeInt(1969);
		buf.writeByte(0);
		// An int and a single byte are too short for a full StatisticsData, so the read runs past
		// the buffer's end.
		StatisticsData.deassemble(buf);
	}

	@Test
	public void playCommandNames() {
		assertEquals("PLAY_MOVE", PlayCommands.getCmdStr(PlayCommands.PLAY_MOVE));
		// Unknown codes fall back to "unknown cmd" or "unknown subcmd" followed by the number.
		assertEquals("unknown cmd42", PlayCommands.getCmdStr(42));
		assertEquals("RESULT_DRAW", PlayCommands.getSubCmdStr(PlayCommands.RESULT_DRAW));
		assertEquals("unknown subcmd5", PlayCommands.getSubCmdStr(5));
	}

	@Test
	public void entityEqualsByIdAndChangeSide() {
		Entity a = new Entity("bob", Entity.TYPE_GO);
		Entity b = new Entity("bob", Entity.TYPE_CHESS);
		b.setSide(Entity.SIDE_FIRST);
		// Entities match by id alone; the differing game type does not matter.
		assertTrue(a.equals(b));
		b.changeSide();
		assertEquals(Entity.SIDE_SECOND, b.getSide());
		b.setSide(Entity.SIDE_WATCHER);
		// changeSide swaps first and second but leaves a watcher as a watcher.
		b.changeSide();
		assertEquals(Entity.SIDE_WATCHER, b.getSide());
	}
}
