/*
 * Lists open challenges by creator and board size, and holds player(), the name lookup that the
 * game list and KgsPlayView also use.
 */
package com.valririo.go.network.kgs;

import com.valririo.go.R;

import org.json.JSONObject;

import java.util.List;

/** The open challenges: games of type "challenge", by their creator. */
public class KgsChallengeFragment extends KgsListFragment {
	@Override
	void fill(KgsSession session, List<String> rows) {
		for (JSONObject game : session.games.values()) {
			if (game.optString("gameType").equals("challenge")) {
				rows.add(getString(R.string.kgs_challenge_row, player(game, "challengeCreator"), game.optInt("size")));
				keys.add(game.optInt("channelId"));
			}
		}
	}

	/**
	 * Reads players.<role>.name; a missing players object or role gives an empty string rather
	 * than null, so the result can go straight into a format.
	 */
	static String player(JSONObject game, String role) {
		JSONObject players = game.optJSONObject("players");
		JSONObject user = players == null ? null : players.optJSONObject(role);
		return user == null ? "" : user.optString("name");
	}
}
