/*
 * Lets its implementer be handed the BaseFragment currently marked as selected.
 */
package com.jalrelix.android.UiUtil;

import com.jalrelix.android.base.BaseFragment;

public interface BackHandledInterface {
    public void setSelectedFragment(BaseFragment selectedFragment);
}
