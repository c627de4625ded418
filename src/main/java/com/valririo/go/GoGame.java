/*
 * Keeps every position of one line of play in a list, with `current` indexing the one shown. Each
 * position owns its stones, so stepping back and forth only moves the index. play() either steps
 * onto an identical next move or computes a new position with after() and cuts the line beyond
 * current; undo() cuts the line too. load() builds the whole main line from an SGF tree and then
 * returns to the start. Nothing here redraws: callers change the game and then call refresh(),
 * which calls back into the owning GameBoard.
 */
package com.valririo.go;

import java.util.ArrayList;
import java.util.List;

/**
 * The game model behind a board: size, stones, the Go rules (captures, suicide refused, simple ko)
 * and the line of moves with a current position that can be stepped forward and back. Changes do
 * not redraw by themselves: call refresh() after them.
 */
public class GoGame {
	public static final int EMPTY = 0, BLACK = 1, WHITE = 2;

	/** A position of the line: the stones after `move`, and what the rules need next. */
	public static final class Position {
		/**
		 * Indexed y * size + x.
		 */
		public final int[] stones;
		/** The move that led here ({x, y}, null for a pass or the start) and its colour. */
		public final int[] move;
		/**
		 * Colour of `move`, 0 at the start; toMove is the side that plays next.
		 */
		public final int color;
		public final int toMove;
		/** The point retaking the ko is forbidden at, -1 when none. */
		final int ko;
		/** Stones captured so far by black and by white. */
		public final int capturedByBlack, capturedByWhite;
		/** The record's node of this position, null for moves not in the record. */
		public Sgf.Node node;

		Position(int[] stones, int[] move, int color, int toMove, int ko, int capB, int capW, Sgf.Node node) {
			this.stones = stones;
			this.move = move;
			this.color = color;
			this.toMove = toMove;
			this.ko = ko;
			this.capturedByBlack = capB;
			this.capturedByWhite = capW;
			this.node = node;
		}
	}

	private final GameBoard player;
	private int size;
	/**
	 * Index 0 is the start with its setup stones, and index k is the position after k moves; the
	 * list is never empty.
	 */
	private final List<Position> line = new ArrayList<Position>();
	/**
	 * Index into `line` of the shown position, kept within 0..line.size()-1.
	 */
	private int current;
	/**
	 * The loaded record's root, null after reset.
	 */
	private Sgf.Node record;

	public GoGame(GameBoard player, int size) {
		this.player = player;
		reset(size, BLACK);
	}

	/** Empties the board and the move line; `toMove` plays first. */
	public void reset(int size, int toMove) {
		this.size = size;
		record = null;
		line.clear();
		// A new array is all EMPTY because EMPTY is 0; there is no ko and there are no captures
		// yet.
		line.add(new Position(new int[size * size], null, 0, toMove, -1, 0, 0, null));
		current = 0;
	}

	/**
	 * Loads a record: SZ, the root's setup stones (AB, AW) and PL, then its main line as the move
	 * line, positioned at the start. A move the rules refuse ends the line there.
	 */
	public void load(Sgf.Node root) {
		String sz = root.get("SZ");
		int n = 19;
		try {
			if (sz != null)
				n = Integer.parseInt(sz.split(":")[0].trim());
		} catch (NumberFormatException e) {
			// keeps 19
		}
		Sgf.Node first = root.children.isEmpty() ? null : root.children.get(0);
		String pl = root.get("PL");
		// Picks the side to move: PL wins; failing that, the first move's colour; failing that,
		// white when the record has HA and black setup stones; otherwise black.
		int toMove = pl != null ? (pl.startsWith("W") ? WHITE : BLACK)
				: first != null && first.moveColor() != 0 ? first.moveColor()
				: root.props.containsKey("HA") && !root.getAll("AB").isEmpty() ? WHITE : BLACK;
		// Sizes outside 2..25 fall back to 19, for example SZ[1] or SZ[30].
		reset(n < 2 || n > 25 ? 19 : n, toMove);
		// Set after reset, which clears it.
		record = root;
		Position p = line.get(0);
		// Ties the start position to the root so that getComment shows the root's comment.
		p.node = root;
		// Setup stones go straight into the start position, with no captures and no legality
		// checks.
		for (int[] pt : Sgf.points(root.getAll("AB"), size))
			p.stones[pt[1] * size + pt[0]] = BLACK;
		for (int[] pt : Sgf.points(root.getAll("AW"), size))
			p.stones[pt[1] * size + pt[0]] = WHITE;
		// Follows children.get(0) only, so variations are never loaded.
		for (Sgf.Node node = first; node != null; node = node.children.isEmpty() ? null : node.children.get(0)) {
			// A node without B or W, such as one with only a comment, also ends the line here,
			// because playNode returns false for it.
			if (!playNode(node))
				break;
		}
		// Returns to the start once the whole line has been played.
		current = 0;
	}

	/** Plays a record node's move; false when the node has none or the rules refuse it. */
	public boolean playNode(Sgf.Node node) {
		int color = node.moveColor();
		if (color == 0)
			return false;
		// An empty value, "tt" on boards up to 19, and points off the board all give null, which
		// play treats as a pass.
		int[] pt = Sgf.point(node.move(), size);
		if (!play(pt, color))
			return false;
		// current now indexes the position the move made, so the node is attached to it.
		line.get(current).node = node;
		return true;
	}

	public Sgf.Node getRecord() {
		return record;
	}

	public int getSize() {
		return size;
	}

	/** EMPTY, BLACK or WHITE at the current position. */
	public int getStone(int x, int y) {
		return line.get(current).stones[y * size + x];
	}

	public Position getPosition() {
		return line.get(current);
	}

	/** Moves played to reach the current position. */
	public int getMoveNumber() {
		return current;
	}

	/** Moves in the whole line (the current position may be before its end). */
	public int getLineLength() {
		return line.size() - 1;
	}

	public int getToMove() {
		return line.get(current).toMove;
	}

	public void setToMove(int color) {
		Position p = line.get(current);
		// Positions are final, so a new side to move needs a new Position at the same index; the
		// stones array is shared, not copied.
		line.set(current, new Position(p.stones, p.move, p.color, color, p.ko, p.capturedByBlack, p.capturedByWhite, p.node));
	}

	/** The current node's comment (C), null when none. */
	public String getComment() {
		Sgf.Node n = line.get(current).node;
		return n == null ? null : n.get("C");
	}

	/** Puts a setup stone (or EMPTY) on the current position, e.g. handicap stones. */
	public void setStone(int x, int y, int color) {
		// Only the current position changes; later positions in the line hold their own arrays and
		// keep the old point.
		line.get(current).stones[y * size + x] = color;
	}

	/** Plays for the side to move at {x, y}; false (nothing changes) when the rules refuse it. */
	public boolean play(int x, int y) {
		return play(new int[] {x, y}, getToMove());
	}

	public boolean pass() {
		return play(null, getToMove());
	}

	public boolean isLegal(int x, int y, int color) {
		// The bounds are checked here because after() indexes the array without checking.
		return x >= 0 && y >= 0 && x < size && y < size && after(new int[] {x, y}, color) != null;
	}

	/**
	 * Plays `color` at pt (null: pass). The same move as the line's next one steps forward onto
	 * it; another move drops the rest of the line and is appended.
	 */
	public boolean play(int[] pt, int color) {
		if (current < line.size() - 1) {
			Position next = line.get(current + 1);
			// A match needs the same colour and either both passes or the same point.
			boolean same = next.color == color && (pt == null ? next.move == null
					: next.move != null && next.move[0] == pt[0] && next.move[1] == pt[1]);
			if (same) {
				// Reuses the kept position, including its record node, instead of computing a new
				// one.
				current++;
				return true;
			}
		}
		Position p = after(pt, color);
		if (p == null)
			return false;
		// Drops everything after current before appending, so the line now continues with this
		// move.
		while (line.size() > current + 1)
			line.remove(line.size() - 1);
		line.add(p);
		current++;
		return true;
	}

	/** The position after the move, or null when it is refused (occupied, suicide, ko). */
	private Position after(int[] pt, int color) {
		Position p = line.get(current);
		int other = color == BLACK ? WHITE : BLACK;
		if (pt == null)
			return new Position(p.stones.clone(), null, color, other, -1, p.capturedByBlack, p.capturedByWhite, null);
		int i = pt[1] * size + pt[0];
		// ko is only ever a point just emptied by a capture, so an immediate retake is refused;
		// the next position's ko is recomputed, which frees the point one move later.
		if (p.stones[i] != EMPTY || i == p.ko)
			return null;
		int[] s = p.stones.clone();
		s[i] = color;
		int captured = 0, lastCaptured = -1;
		// Opposing neighbours are captured before the suicide check, so a move that fills its own
		// last liberty but takes stones is allowed.
		for (int nb : neighbours(i)) {
			// A group touching the new stone on two sides is removed at the first neighbour; at
			// the second its points are already EMPTY, so it is not counted twice.
			if (s[nb] == other && liberties(s, nb) == 0) {
				lastCaptured = nb;
				captured += remove(s, nb);
			}
		}
		if (liberties(s, i) == 0)
			return null; // suicide
		// A lone stone that took a lone stone and has that point as its only liberty: ko.
		int ko = captured == 1 && groupSize(s, i) == 1 && liberties(s, i) == 1 ? lastCaptured : -1;
		return new Position(s, pt, color, other, ko,
				p.capturedByBlack + (color == BLACK ? captured : 0),
				p.capturedByWhite + (color == WHITE ? captured : 0), null);
	}

	private int[] neighbours(int i) {
		// For example, on a 19 board i = 0 (top left) has x 0 and y 0 and gives only 1 and 19.
		int x = i % size, y = i / size, n = 0;
		int[] out = new int[4];
		if (x > 0) out[n++] = i - 1;
		if (x < size - 1) out[n++] = i + 1;
		if (y > 0) out[n++] = i - size;
		if (y < size - 1) out[n++] = i + size;
		int[] r = new int[n];
		System.arraycopy(out, 0, r, 0, n);
		return r;
	}

	/** The points of the group at i. */
	private List<Integer> group(int[] s, int i) {
		// Breadth-first flood over neighbours of the same colour, with g serving as the queue;
		// also works on EMPTY points.
		List<Integer> g = new ArrayList<Integer>();
		boolean[] seen = new boolean[s.length];
		g.add(i);
		seen[i] = true;
		for (int k = 0; k < g.size(); k++)
			for (int nb : neighbours(g.get(k)))
				if (!seen[nb] && s[nb] == s[i]) {
					seen[nb] = true;
					g.add(nb);
				}
		return g;
	}

	private int groupSize(int[] s, int i) {
		return group(s, i).size();
	}

	private int liberties(int[] s, int i) {
		// Each empty point counts once, even when several stones of the group touch it.
		boolean[] lib = new boolean[s.length];
		int n = 0;
		for (int g : group(s, i))
			for (int nb : neighbours(g))
				if (s[nb] == EMPTY && !lib[nb]) {
					lib[nb] = true;
					n++;
				}
		return n;
	}

	private int remove(int[] s, int i) {
		List<Integer> g = group(s, i);
		for (int k : g)
			s[k] = EMPTY;
		return g.size();
	}

	/** One move forward along the line; false at its end. */
	public boolean forward() {
		if (current >= line.size() - 1)
			return false;
		current++;
		return true;
	}

	/** One move back (the line is kept for forward()); false at the start. */
	public boolean back() {
		if (current == 0)
			return false;
		current--;
		return true;
	}

	/** Goes to the position after n moves (clamped to the line). */
	public void goTo(int n) {
		// For example, goTo(Integer.MAX_VALUE) gives the end of the line and any negative n gives
		// the start.
		current = Math.max(0, Math.min(n, line.size() - 1));
	}

	/** Takes back the last move and drops it from the line; false at the start. */
	public boolean undo() {
		if (current == 0)
			return false;
		// Removes the current position and everything after it. For example, a line of 5 positions
		// with current 2 keeps indexes 0..1 and current becomes 1.
		while (line.size() > current)
			line.remove(line.size() - 1);
		current--;
		return true;
	}

	/** Draws the current position on the board (and updates its status line). */
	public void refresh() {
		player.onPositionChanged();
	}

	public GameBoard getPlayer() {
		return player;
	}
}
