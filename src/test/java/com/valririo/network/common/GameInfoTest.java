/*
 * Checks move parsing, undo, copy and equals across the game info types, reading moves through
 * getMoves cast to a list of Points.
 */
package com.valririo.network.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class GameInfoTest {
	@SuppressWarnings("unchecked")
	private static List<Point> moves(GameInfo info) {
		return (List<Point>) info.getMoves();
	}

	@Test
	public void goMovesParseSkippingIAndUndo() {
		GoGameInfo info = new GoGameInfo();
		// "D4" gives (3, 3): letters count from A as 0 and numbers from 1 as 0.
		info.addMove("D4");
		// "j10" gives (8, 9): the column letters skip I, so J is 8, and lowercase is accepted.
		info.addMove("j10");
		info.addMove("pass");
		// "pass" and the unparsable "Z99" both store null, keeping their place in the move list.
		info.addMove("Z99");
		info.addMove(new Point(1, 2));
		List<Point> list = moves(info);
		assertEquals(new Point(3, 3), list.get(0));
		assertEquals(new Point(8, 9), list.get(1));
		assertNull(list.get(2));
		assertNull(list.get(3));
		// Five moves minus two leaves three; asking to undo more than remain just empties the
		// list.
		info.undoMove(2);
		assertEquals(3, list.size());
		info.undoMove(10);
		assertEquals(0, list.size());
	}

	@Test
	public void goCopyReplacesMovesAndEqualsIgnoresThem() {
		GoGameInfo a = new GoGameInfo();
		a.mKomi = "6.5";
		a.addMove("A1");
		GoGameInfo b = new GoGameInfo();
		b.addMove("B2");
		b.addMove("C3");
		assertFalse(a.equals(b));
		// copy replaces b's two moves with a's one and takes its komi; adding C3 then makes them
		// equal, since equals ignores moves.
		b.copy(a);
		assertEquals(1, moves(b).size());
		b.addMove("C3");
		assertTrue(a.equals(b));
	}

	@Test
	public void gobangUndoDropsTwo() {
		GobangGameInfo info = new GobangGameInfo();
		info.addMove("A1");
		info.addMove("A2");
		info.addMove("A3");
		// Each undo drops two moves, or the one left: 3 becomes 1, then 0.
		info.undoMove(null);
		assertEquals(1, moves(info).size());
		info.undoMove(null);
		assertEquals(0, moves(info).size());
	}

	@Test
	public void chessInfosCompareSettingsAndType() {
		ChineseChessGameInfo chinese = new ChineseChessGameInfo();
		InterChessGameInfo inter = new InterChessGameInfo();
		// The two chess types compare equal in one direction only; the test pins both results.
		assertTrue(chinese.equals(inter));
		assertFalse(inter.equals(chinese));
		inter.addMove(7);
		inter.addMove("ignored");
		inter.reset();
		inter.undoMove(0);
		// Only the integer move remains: the string add, reset and undoMove(0) leave one entry.
		assertEquals(1, ((List<?>) inter.getMoves()).size());
		chinese.mTotalTime = 10;
		inter.copy(chinese);
		// After copying the total time of 10, inter no longer equals a fresh instance, yet a plain
		// GameInfo still equals it.
		assertTrue(inter.equals(new InterChessGameInfo()) == false);
		assertTrue(new GameInfo().equals(inter));
	}
}
