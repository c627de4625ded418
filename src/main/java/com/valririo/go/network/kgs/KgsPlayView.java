/*
 * Follows one KGS game on a GameBoard. The constructor registers for events and asks to join the
 * channel; release() unregisters and unjoins. Each GAME_JOIN or GAME_UPDATE for this channel has
 * its SGF events replayed onto the game, and a join first resets the board and title and hides the
 * waiting bar.
 */
package com.valririo.go.network.kgs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.valririo.go.GameBoard;
import com.valririo.go.GoGame;
import com.valririo.go.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** A KGS game watched from the server: joins its channel and plays each move the server sends. */
public class KgsPlayView extends GameBoard implements KgsClient.KgsClientListener {
	private final int gameId;
	private final View waitingBar;

	public KgsPlayView(Activity activity, int gameId) {
		super(activity);
		this.gameId = gameId;
		waitingBar = LayoutInflater.from(activity).inflate(R.layout.kgs_play_waiting, scoreView, false);
		scoreView.addView(waitingBar);
		KgsClient.addListener(this);
		if (KgsSession.current != null) {
			// Without a session no join is sent and the board keeps showing the waiting bar.
			KgsSession.current.request(KgsSession.message("JOIN_REQUEST", "channelId", gameId));
		}
	}

	@Override
	public void release() {
		KgsClient.removeListener(this);
		if (KgsSession.current != null) {
			KgsSession.current.request(KgsSession.message("UNJOIN_REQUEST", "channelId", gameId));
		}
		super.release();
	}

	@Override
	public void onNetworkEvent(KgsClient event) {
		// Login events and messages for other channels are dropped; a message with no channelId
		// reads as -1.
		JSONObject m = event.eventType == KgsClient.EVENT_MESSAGE ? (JSONObject) event.data : null;
		if (m == null || m.optInt("channelId", -1) != gameId) {
			return;
		}
		String type = m.optString("type");
		if (type.equals("GAME_JOIN")) {
			JSONObject summary = m.optJSONObject("gameSummary");
			game.reset(summary.optInt("size", 19), GoGame.BLACK);
			setTitle(getResources().getString(R.string.kgs_game_row, KgsChallengeFragment.player(summary, "white"),
					KgsChallengeFragment.player(summary, "black"), summary.optInt("size", 19), summary.optInt("moveNum")));
			waitingBar.setVisibility(View.GONE);
		} else if (!type.equals("GAME_UPDATE")) {
			return;
		}
		// A GAME_JOIN also reaches here, so the moves it carries are replayed onto the fresh
		// board.
		JSONArray events = m.optJSONArray("sgfEvents");
		for (int i = 0; events != null && i < events.length(); i++) {
			JSONObject e = events.optJSONObject(i);
			// An event holds either one prop object or a props array; a single prop is wrapped so
			// both cases share the loop.
			JSONArray props = e.has("prop") ? new JSONArray().put(e.optJSONObject("prop")) : e.optJSONArray("props");
			for (int k = 0; props != null && k < props.length(); k++) {
				JSONObject prop = props.optJSONObject(k);
				if (prop.optString("name").equals("MOVE")) {
					// "loc" is {x, y} from the top left, or "PASS"
					JSONObject loc = prop.optJSONObject("loc");
					// A missing loc plays null, which is a pass; any colour other than white is
					// played as black.
					game.play(loc == null ? null : new int[] { loc.optInt("x"), loc.optInt("y") },
							prop.optString("color").equals("white") ? GoGame.WHITE : GoGame.BLACK);
				}
			}
		}
		// One refresh after all events rather than one per move.
		game.refresh();
	}
}
