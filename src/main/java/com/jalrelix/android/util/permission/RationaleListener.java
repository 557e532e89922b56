/*
 * Callback that receives a permission which should show a rationale, along with the request code
 * of the instance asking for it.
 */
package com.jalrelix.android.util.permission;

public interface RationaleListener {

    void onRationaleResult(String permission, int requestCode);
}
