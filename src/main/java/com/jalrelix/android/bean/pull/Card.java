package com.jalrelix.android.bean.pull;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * 收款账户。type 1 is Alipay, 2 a bank card; name is the holder, card the account number, cardname
 * the bank. The list reply (list) and each card share this class.
 */
public class Card implements Parcelable {
    private int user_card_id;
    private int type;
    private String name;
    private String card;
    private String cardname;
    private List<Card> list;

    public int getUser_card_id() {
        return user_card_id;
    }

    public void setUser_card_id(int user_card_id) {
        this.user_card_id = user_card_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCard() {
        return card;
    }

    public String getCardname() {
        return cardname;
    }

    public List<Card> getList() {
        return list;
    }

    public Card() {
    }

    protected Card(Parcel in) {
        user_card_id = in.readInt();
        type = in.readInt();
        name = in.readString();
        card = in.readString();
        cardname = in.readString();
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    /**
     * Writes the card itself; the list wrapper is not carried.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(user_card_id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(card);
        dest.writeString(cardname);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
