package com.valririo.go.network.kgs;

import android.support.v4.app.Fragment;

/** Compile-level only until issue "kgs". */
public class KgsOnlineListFragment extends Fragment {
}
