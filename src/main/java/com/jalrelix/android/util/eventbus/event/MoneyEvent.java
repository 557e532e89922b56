package com.jalrelix.android.util.eventbus.event;

/**
 * A withdrawal of money from project id (0: the balance itself).
 */
public class MoneyEvent {

    private int id;
    private int money;

    public MoneyEvent(int id, int money) {
        this.id = id;
        this.money = money;
    }

    public int getId() {
        return id;
    }

    public int getMoney() {
        return money;
    }
}
