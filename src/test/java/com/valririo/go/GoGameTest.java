/*
 * Checks GoGame's rules and record handling on small boards: refusing suicide and an immediate ko
 * retake, counting captures, undo, and loading a parsed SGF tree with setup stones, comments and
 * variations. Each rules test builds a position with the board helper and then calls play. When
 * play refuses a move it returns false and leaves the board, the turn and the move number as they
 * were.
 */
package com.valririo.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class GoGameTest {
	/**
	 * Places setup stones as (x, y) pairs and then sets the side to move, so the position starts
	 * at move 0 with no history.
	 */
	private static GoGame board(int size, int toMove, int[][] black, int[][] white) {
		GoGame g = new GoGame(null, size);
		for (int[] p : black)
			g.setStone(p[0], p[1], GoGame.BLACK);
		for (int[] p : white)
			g.setStone(p[0], p[1], GoGame.WHITE);
		g.setToMove(toMove);
		return g;
	}

	@Test
	public void suicideIsRefused() {
		// A white stone at (0,0) would touch only the black stones at (1,0) and (0,1) and capture
		// neither of them, so it would have no liberty.
		GoGame g = board(5, GoGame.WHITE, new int[][] {{1, 0}, {0, 1}}, new int[][] {});
		assertFalse(g.play(0, 0));
		assertEquals(GoGame.EMPTY, g.getStone(0, 0));
		assertEquals(0, g.getMoveNumber());
		assertFalse(g.play(1, 0)); // occupied
		// A two-stone group filling its last liberty is suicide too.
		g = board(5, GoGame.BLACK, new int[][] {{0, 0}}, new int[][] {{2, 0}, {1, 1}, {0, 1}});
		// The pair (0,0) and (1,0) would have no liberty left, and no white stone would be taken,
		// so the move is refused.
		assertFalse(g.play(1, 0));
		assertEquals(GoGame.BLACK, g.getToMove());
	}

	@Test
	public void koRetakeWaitsOneMove() {
		// White stone at (2,1) in black's mouth; black at (1,1) takes it into a ko.
		GoGame g = board(5, GoGame.BLACK, new int[][] {{2, 0}, {3, 1}, {2, 2}},
				new int[][] {{2, 1}, {1, 0}, {0, 1}, {1, 2}});
		// After black plays (1,1), the white stone at (2,1) has black on all four sides and is
		// taken. That leaves black's (1,1) with a single liberty at (2,1).
		assertTrue(g.play(1, 1));
		assertEquals(GoGame.EMPTY, g.getStone(2, 1));
		assertEquals(1, g.getPosition().capturedByBlack);
		assertFalse(g.play(2, 1));
		assertEquals(GoGame.WHITE, g.getToMove());
		assertTrue(g.play(4, 4));
		assertTrue(g.play(4, 3));
		// After one exchange elsewhere, the same retake is legal and captures (1,1).
		assertTrue(g.play(2, 1));
		assertEquals(GoGame.EMPTY, g.getStone(1, 1));
		assertEquals(1, g.getPosition().capturedByWhite);
		// Taking back restores the captured stone and the turn.
		assertTrue(g.undo());
		assertEquals(GoGame.BLACK, g.getStone(1, 1));
		assertEquals(GoGame.WHITE, g.getToMove());
		// Four moves were played, so a length of 3 shows that undo removes the retake from the
		// line instead of only stepping back.
		assertEquals(3, g.getLineLength());
	}

	@Test
	public void sgfSetupVariationsAndComments() throws IOException {
		// aa:bb is an SGF rectangle from (0,0) to (1,1), so (1,1) is black. The escaped \] keeps
		// the bracket inside the comment text.
		Sgf.Node root = Sgf.parse("(;GM[1]SZ[9]AB[aa:bb][dd]AW[ee]PL[W]C[setup \\] here]\n"
				+ ";W[ff]C[first](;B[gg];W[hh])(;B[gh]))");
		GoGame g = new GoGame(null, 19);
		g.load(root);
		assertEquals(9, g.getSize());
		assertEquals(GoGame.BLACK, g.getStone(1, 1));
		assertEquals(GoGame.BLACK, g.getStone(3, 3));
		assertEquals(GoGame.WHITE, g.getStone(4, 4));
		assertEquals(GoGame.WHITE, g.getToMove());
		assertEquals("setup ] here", g.getComment());
		assertEquals(3, g.getLineLength());
		assertEquals(0, g.getMoveNumber());
		Sgf.Node first = root.children.get(0);
		assertEquals(2, first.children.size());
		assertEquals("gh", first.children.get(1).move());
		// goTo counts moves along the first variation, so move 3 is W[hh] at (7,7), which has no
		// comment.
		g.goTo(3);
		assertEquals(GoGame.WHITE, g.getStone(7, 7));
		assertNull(g.getComment());
		g.goTo(1);
		assertEquals("first", g.getComment());
		try {
			// An unclosed property makes parse throw IOException instead of returning a partial
			// tree.
			Sgf.parse("(;B[aa");
			fail();
		} catch (IOException expected) {
		}
	}
}
