package com.valririo.go.network.robot;

import com.valririo.go.GameBoard;

/** A game against the server's robot. Compile-level only until issue "server". */
public class RobotGameView extends GameBoard {
	public RobotGameView(RobotPlayActivity activity) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 5");
	}
}
