package com.jalrelix.android.util.eventbus.event;

import com.jalrelix.android.bean.pull.Card;

/**
 * type 1: a card was added (the card rides along via setCard); type 2: the card with cardId was
 * deleted.
 */
public class CardEvent {

    private int type;
    private int cardId;
    private Card card;

    public CardEvent(int type, int cardId) {
        this.type = type;
        this.cardId = cardId;
    }

    public int getType() {
        return type;
    }

    public int getCardId() {
        return cardId;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }
}
