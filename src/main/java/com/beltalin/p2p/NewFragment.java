package com.beltalin.p2p;

import android.support.v4.app.Fragment;

/**
 * Type of an unused field of P2PTabHome.
 */
public class NewFragment extends Fragment {
}
