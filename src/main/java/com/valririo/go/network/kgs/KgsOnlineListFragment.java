/*
 * Lists the room's users as "name [rank]", or by name alone when the rank is empty, each keyed by
 * name.
 */
package com.valririo.go.network.kgs;

import org.json.JSONObject;

import java.util.List;

/** The users online in the room. */
public class KgsOnlineListFragment extends KgsListFragment {
	@Override
	void fill(KgsSession session, List<String> rows) {
		for (JSONObject user : session.users.values()) {
			String rank = user.optString("rank");
			rows.add(rank.isEmpty() ? user.optString("name") : user.optString("name") + " [" + rank + "]");
			keys.add(user.optString("name"));
		}
	}
}
