/*
 * Lists every session game that is not a challenge, one row each with white, black, size and move
 * number. Picking a row opens that game by its channel id.
 */
package com.valririo.go.network.kgs;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valririo.go.R;

import org.json.JSONObject;

import java.util.List;

/** The games in play; a row opens the game in KgsPlayActivity. */
public class KgsActiveGamesFragment extends KgsListFragment {
	@Override
	void fill(KgsSession session, List<String> rows) {
		for (JSONObject game : session.games.values()) {
			if (!game.optString("gameType").equals("challenge")) {
				rows.add(getString(R.string.kgs_game_row, KgsChallengeFragment.player(game, "white"),
						KgsChallengeFragment.player(game, "black"), game.optInt("size"), game.optInt("moveNum")));
				// The key is the channel id, which KgsPlayView later matches against each
				// message's channelId.
				keys.add(game.optInt("channelId"));
			}
		}
	}

	@Override
	public void onListItemClick(ListView list, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), KgsPlayActivity.class);
		intent.putExtra("mode", 2);
		// fill stored autoboxed Integers, so the cast gets back the channel id of the tapped row.
		intent.putExtra("gameId", (Integer) keys.get(position));
		startActivity(intent);
	}
}
