/*
 * Contract for objects that expose a readable and writable execution scope, typed as Object.
 */
package com.jalrelix.android.util.eventbus.util;

public interface HasExecutionScope {
    Object getExecutionScope();
    void setExecutionScope(Object executionScope);
}
