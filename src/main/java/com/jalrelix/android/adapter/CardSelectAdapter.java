/*
 * Lists the user's payout accounts for picking one, with a check mark on the card whose
 * user_card_id equals selectId. A card whose id is -1 is drawn as a separate entry with its own
 * icon and its plain name, and it never shows the mark. For other cards, the icon depends on the
 * card type and the label text comes from the Tools helpers. setSelectId does not refresh the
 * list, so callers must call notifyDataSetChanged for a new selection to show.
 */
package com.jalrelix.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Card;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.Tools;

import java.util.List;

public class CardSelectAdapter extends BaseAdapter {
    private List<Card> homeList;
    private LayoutInflater mInflater;
    private MyBaseActivity mContext;
    ImageLoaderRequest loder;
    /**
     * Starts at the int default 0 until setSelectId is called, so a card with id 0 shows as
     * selected before that.
     */
    private int selectId;

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    public CardSelectAdapter(MyBaseActivity mContext,
                             List<Card> list) {
        super();
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.homeList = list;
        loder = ImageLoaderRequest.getImageLoaderRequest();
    }

    @Override
    public int getCount() {
        return homeList.size();
    }

    @Override
    public Object getItem(int position) {
        return homeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Card card = homeList.get(position);
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(
                    R.layout.card_list_item,
                    parent, false);
        }
        ImageView card_type_image = (ImageView) ViewHolder.get(
                v, R.id.card_type_image);
        TextView card_name_text = (TextView) ViewHolder.get(
                v, R.id.card_name_text);
        ImageView card_select_image = (ImageView) ViewHolder.get(
                v, R.id.card_select_image);
        // an id of -1 marks the "add account" entry
        if(card.getUser_card_id()==-1){
            card_type_image.setImageResource(R.mipmap.icon_addaccount);
            // The mark is hidden on the entry with id -1 even when selectId is -1, because this
            // branch never compares the two.
            card_select_image.setVisibility(View.GONE);
            card_name_text.setText(card.getName());
        }else{
            // Only the card matching selectId shows the mark. GONE also clears a mark left on a
            // recycled row.
            if(card.getUser_card_id()==selectId){
                card_select_image.setVisibility(View.VISIBLE);
            }else{
                card_select_image.setVisibility(View.GONE);
            }
            // Only type 1 (Alipay) gets icon_zhifubao; any other type value gets icon_bank.
            if(card.getType()==1){
                card_type_image.setImageResource(R.mipmap.icon_zhifubao);
                // The visible label is built by Tools from the context and the card's fields, with
                // a separate helper for each kind of account.
                card_name_text.setText(Tools.getAliInfo(mContext,card));
            }else{
                card_type_image.setImageResource(R.mipmap.icon_bank);
                card_name_text.setText(Tools.getBankInfo(mContext,card));
            }
        }


        return v;
    }
}
