/*
 * An empty support-library Fragment, with no view or behavior of its own.
 */
package com.jalrelix.android.fragment.detail;

import android.support.v4.app.Fragment;

public class ConfirmInformationFragment extends Fragment {
}
