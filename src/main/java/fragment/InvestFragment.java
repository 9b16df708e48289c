package fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the other version's pages that a screen fills with arguments (setArguments) before
 * showing them.
 */
public class InvestFragment extends Fragment {
}
