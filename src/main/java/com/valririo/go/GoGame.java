package com.valririo.go;

/** The game model behind a board. Compile-level only until issue "board". */
public class GoGame {
	public void refresh() {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}

	public GameBoard getPlayer() {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}
}
