package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 钱包。cash is the balance, fund the entries; each entry uses money, status, title and id.
 */
public class Wallet {
    private int cash;
    private List<Wallet> fund;
    private int money;
    private String status;
    private String title;
    private int id;

    public int getCash() {
        return cash;
    }

    public List<Wallet> getFund() {
        return fund;
    }

    public int getMoney() {
        return money;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
