/*
 * Runs the turn loop of a robot game across threads. send() locks input with waiting and hands the
 * move to the client, and the GameListener callbacks bring the server's answers back to the UI
 * thread. waiting stays set from the user's move until the robot's white move is shown or the move
 * is refused.
 */
package com.valririo.go.network.robot;

import android.view.View;

import com.valririo.go.GameBoard;
import com.valririo.go.GoGame;
import com.valririo.go.R;
import com.valririo.network.NetworkHolder;
import com.valririo.network.client.GameClient;
import com.valririo.network.common.GameData;
import com.valririo.network.common.PlayCommands;
import com.valririo.network.common.Point;

/**
 * A game against the server's robot through NetworkHolder.client: the user (black) taps a move,
 * which goes to the server; the server's AGREE (own data) draws it, the robot's answer (other data)
 * draws the white move, and a REFUSE (server data) lets the user try again. Points go on the wire
 * with y counted from the bottom, as GoGameInfo reads them.
 */
public class RobotGameView extends GameBoard implements GameClient.GameListener {
	private boolean waiting;

	public RobotGameView(RobotPlayActivity activity) {
		super(activity);
		addButton(R.string.robot_pass, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(null);
			}
		});
		// Without a client the board still shows, but send() never lets a move out.
		if (NetworkHolder.client != null) NetworkHolder.client.gameListener = this;
		game.refresh();
	}

	@Override
	protected void onBoardTap(int x, int y) {
		// Only moves legal for black are sent, with y flipped: a tap at (3, 2) on 19x19 goes out
		// as (3, 16).
		if (game.isLegal(x, y, GoGame.BLACK)) send(new Point(x, game.getSize() - 1 - y));
	}

	private void send(Point move) {
		GameClient client = NetworkHolder.client;
		// Nothing is sent while a move is pending, without a client, or when white is to move.
		if (waiting || client == null || game.getToMove() != GoGame.BLACK) return;
		waiting = true;
		setStatus(getResources().getString(R.string.robot_thinking));
		// The board is not changed here; the move appears only when the server echoes it through
		// onOwnData.
		client.sendMove(move);
	}

	/** Plays a move that came from the server for color, on the UI thread. */
	private void show(final GameData data, final int color) {
		// runOnUiThread, because the game and views must be changed on the UI thread whichever
		// thread the client calls from.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Point p = (Point) data.obj;
				// A null point is a pass; y flips back, so (3, 16) is drawn at (3, 2) on 19x19.
				game.play(p == null ? null : new int[] {p.x, game.getSize() - 1 - p.y}, color);
				game.refresh();
				// After black's own move the robot still has to answer, so waiting stays set;
				// white's move ends the wait.
				if (color == GoGame.BLACK) setStatus(getResources().getString(R.string.robot_thinking));
				else waiting = false;
			}
		});
	}

	@Override
	public void onOwnData(GameData data) {
		if (data.cmd == PlayCommands.PLAY_MOVE) show(data, GoGame.BLACK);
	}

	@Override
	public void onOtherData(final GameData data) {
		if (data.cmd == PlayCommands.PLAY_MOVE) {
			show(data, GoGame.WHITE);
		} else if (data.cmd == PlayCommands.RESIGN) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setStatus(getResources().getString(R.string.robot_resigned));
				}
			});
		}
	}

	@Override
	public void onServerData(GameData data) {
		// Only a refused move is handled here; clearing waiting lets the user tap another point.
		if (data.cmd == PlayCommands.PLAY_MOVE && data.subCmd == PlayCommands.REFUSE) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					waiting = false;
					setStatus(getResources().getString(R.string.robot_refused));
				}
			});
		}
	}
}
