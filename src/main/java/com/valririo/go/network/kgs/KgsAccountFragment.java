/*
 * Shows the name of the logged-in KGS user and offers logout. While resumed it listens to
 * KgsClient events and rereads the name from KgsSession.current. The logout button closes that
 * session and leaves the screen.
 */
package com.valririo.go.network.kgs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valririo.go.R;

/** The account logged in, and logout. */
public class KgsAccountFragment extends Fragment implements KgsClient.KgsClientListener {
	private TextView nameView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kgs_account, container, false);
		nameView = (TextView) view.findViewById(R.id.kgs_account_name);
		view.findViewById(R.id.kgs_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing current after close means the other KGS screens find no session, so
				// they list nothing and send nothing.
				if (KgsSession.current != null) {
					KgsSession.current.close();
					KgsSession.current = null;
				}
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		KgsClient.addListener(this);
		// A null event just forces a first draw, so the name shows even if no event arrives while
		// resumed.
		onNetworkEvent(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		KgsClient.removeListener(this);
	}

	@Override
	public void onNetworkEvent(KgsClient event) {
		KgsSession s = KgsSession.current;
		// Until LOGIN_SUCCESS has been applied, you stays null and the view keeps its layout text;
		// a guest gets the kgs_account_guest format around the name.
		if (s != null && s.you != null) {
			nameView.setText(s.guest ? getString(R.string.kgs_account_guest, s.you) : s.you);
		}
	}
}
