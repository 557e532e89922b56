package com.jalrelix.android.util.eventbus;

/**
 * The app's event bus: greenrobot EventBus 2.x under the app's own name. A subscriber declares
 * public onEventMainThread(SomeEvent) methods (inherited ones count); an event reaches the methods
 * whose parameter is its class, on the main thread.
 */
public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
