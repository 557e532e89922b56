package com.jalrelix.android.util.eventbus.event;

/**
 * A new message arrived; carries nothing.
 */
public class NewMessageTipEvent {
}
