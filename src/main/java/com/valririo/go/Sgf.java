/*
 * A recursive-descent reader over the whole text in `s`, with `pos` as the cursor. parse skips to
 * the first '(' and lets tree() read nodes (';' followed by properties) and nested subtrees, each
 * sequence hanging below the last node of its enclosing sequence. A dummy node takes the top
 * level, and its first child is returned as the root. Property values are unescaped and stored
 * under their upper-case ID, with repeated IDs merged. point, points and value convert between
 * two-letter point values and {x, y}.
 */
package com.valririo.go;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads SGF game records: the game tree with its nodes' properties (first game of a collection). */
public final class Sgf {
	/** One node of the game tree; children.get(0) is the main line, the others are variations. */
	public static final class Node {
		/**
		 * A LinkedHashMap keeps properties in file order.
		 */
		public final Map<String, List<String>> props = new LinkedHashMap<String, List<String>>();
		public final List<Node> children = new ArrayList<Node>();
		/**
		 * Null for the root that parse returns.
		 */
		public Node parent;

		public String get(String id) {
			List<String> v = props.get(id);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		public List<String> getAll(String id) {
			List<String> v = props.get(id);
			// Returns the node's own list when it has the ID, so changes to it change the node;
			// otherwise a fresh empty list.
			return v == null ? new ArrayList<String>() : v;
		}

		/** The colour of this node's move (GoGame.BLACK/WHITE), 0 when it has none. */
		public int moveColor() {
			// B wins when a node has both B and W.
			return props.containsKey("B") ? GoGame.BLACK : props.containsKey("W") ? GoGame.WHITE : 0;
		}

		/** The move's value ("" for a pass), or null when the node has no move. */
		public String move() {
			int c = moveColor();
			return c == 0 ? null : get(c == GoGame.BLACK ? "B" : "W");
		}
	}

	private final String s;
	private int pos;

	private Sgf(String s) {
		this.s = s;
	}

	public static Node read(String path) throws IOException {
		InputStream in = new FileInputStream(new File(path));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Stops at -1 (end of stream); the loop needs a positive count to continue.
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			// Always decoded as UTF-8, whatever encoding the record declares.
			return parse(out.toString("UTF-8"));
		} finally {
			in.close();
		}
	}

	/** Parses the first game tree of the text; throws IOException for text that is no SGF. */
	public static Node parse(String text) throws IOException {
		Sgf p = new Sgf(text);
		// Any text before the first '(' is skipped.
		int start = text.indexOf('(');
		if (start < 0)
			throw new IOException("no game tree");
		p.pos = start;
		Node root = new Node();
		p.tree(root);
		// For example, "()" parses without error but leaves the dummy root without children.
		if (root.children.isEmpty())
			throw new IOException("empty game tree");
		// Only one tree is read, so any later game trees of a collection are ignored.
		Node first = root.children.get(0);
		// Detaches the returned root from the dummy node.
		first.parent = null;
		return first;
	}

	private char next() throws IOException {
		// Skips whitespace, and throws at the end of the text, so a truncated record fails instead
		// of returning part of a tree.
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
		if (pos >= s.length())
			throw new IOException("unexpected end of record");
		return s.charAt(pos);
	}

	/** Reads "( ;node;node... (subtree)... )" and hangs it below parent. */
	private void tree(Node parent) throws IOException {
		// Entered with pos on the '('.
		pos++; // '('
		Node last = parent;
		// Each node becomes the only child of the one before, forming the sequence.
		while (next() == ';') {
			pos++;
			Node n = new Node();
			n.parent = last;
			last.children.add(n);
			last = n;
			properties(n);
		}
		// Subtrees hang below the last node of this sequence; the first one becomes its main line.
		while (next() == '(')
			tree(last);
		if (next() != ')')
			throw new IOException("bad character at " + pos);
		pos++;
	}

	private void properties(Node n) throws IOException {
		while (Character.isLetter(next())) {
			StringBuilder id = new StringBuilder();
			// Upper-case letters are kept and lower-case ones dropped, so "AddBlack" gives "AB".
			while (pos < s.length() && Character.isLetter(s.charAt(pos))) {
				char c = s.charAt(pos++);
				if (Character.isUpperCase(c))
					id.append(c); // FF[1-3] lower-case letters are ignored
			}
			List<String> values = new ArrayList<String>();
			while (next() == '[') {
				pos++;
				StringBuilder v = new StringBuilder();
				char c;
				while ((c = charAt(pos++)) != ']') {
					// A backslash keeps the next character literally, so C[a\]b] gives "a]b".
					if (c == '\\')
						c = charAt(pos++);
					v.append(c);
				}
				values.add(v.toString());
			}
			// An ID must be followed by at least one [value].
			if (values.isEmpty())
				throw new IOException("property without value at " + pos);
			List<String> old = n.props.get(id.toString());
			// A repeated ID in the same node adds its values to the first list.
			if (old == null)
				n.props.put(id.toString(), values);
			else
				old.addAll(values);
		}
	}

	private char charAt(int i) throws IOException {
		// Unlike next(), skips no whitespace: values are read exactly as written.
		if (i >= s.length())
			throw new IOException("unterminated value");
		return s.charAt(i);
	}

	/** Board point {x, y} of an SGF point value, null for a pass ("" or "tt" on boards up to 19). */
	public static int[] point(String v, int size) {
		// "tt" means a pass only up to 19 lines; on larger boards t is column 19. For example,
		// "dd" gives {3, 3}.
		if (v == null || v.length() < 2 || (size <= 19 && v.equals("tt")))
			return null;
		int x = v.charAt(0) - 'a', y = v.charAt(1) - 'a';
		// Points off the board and non-lower-case letters (for example 'A' - 'a' is negative) give
		// null.
		return x < 0 || y < 0 || x >= size || y >= size ? null : new int[] {x, y};
	}

	/** The points of a setup list (AB, AW), with "aa:cc" rectangles expanded. */
	public static List<int[]> points(List<String> values, int size) {
		List<int[]> out = new ArrayList<int[]>();
		for (String v : values) {
			int colon = v.indexOf(':');
			// For example, "aa:cc" gives corners {0,0} and {2,2}, which expand to 9 points; the
			// min/max loops accept the corners in any order.
			int[] a = point(colon < 0 ? v : v.substring(0, colon), size);
			int[] b = colon < 0 ? a : point(v.substring(colon + 1), size);
			// An entry with a corner that can't be read is skipped entirely.
			if (a == null || b == null)
				continue;
			for (int x = Math.min(a[0], b[0]); x <= Math.max(a[0], b[0]); x++)
				for (int y = Math.min(a[1], b[1]); y <= Math.max(a[1], b[1]); y++)
					out.add(new int[] {x, y});
		}
		return out;
	}

	/** The SGF value of a board point; a pass (null) is "". */
	public static String value(int[] p) {
		// The reverse of point: {3, 3} gives "dd", and a pass gives "", which point maps back to
		// null.
		return p == null ? "" : "" + (char) ('a' + p[0]) + (char) ('a' + p[1]);
	}
}
