/*
 * Abstract Fragment base adding only the ScrollableHelper.ScrollableContainer contract.
 */
package com.jalrelix.android.fragment.home.newhome;

import android.support.v4.app.Fragment;

public abstract class ScrollAbleFragment extends Fragment implements ScrollableHelper.ScrollableContainer {
}
