/*
 * Four thread choices for handling an event; the enum carries no behaviour.
 */
package com.jalrelix.android.util.eventbus;

/**
 * 事件在哪个线程中处理
 */
public enum ThreadMode {
    PostThread,
    MainThread,
    BackgroundThread,
    Async
}
