package com.jalrelix.android.util.eventbus.event;

/**
 * type 0: project id deleted; 1: a project was supported; 2: followed someone; 3: unfollowed
 * someone, or (with an id) project id finished.
 */
public class UpdateEvent {

    private int type;
    private int id;

    public UpdateEvent(int type) {
        this.type = type;
    }

    public UpdateEvent(int type, int id) {
        this.type = type;
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
