/*
 * Runs a wallet withdrawal in one of two modes, chosen by the intent's "id" extra. When projectId
 * is 0, the user types an amount that may not exceed the "money" extra. Otherwise, the whole
 * "money" amount is withdrawn and the amount field is hidden. The card list is fetched from the
 * server and its first card is preselected; CardSelectActivity results and CardEvent posts on the
 * EventBus can change the selection. The withdraw button validates input and opens a BottomDialog;
 * its confirm button calls commit, which posts the request. On success commit closes any
 * WalletWebViewActivity, opens a new one on the withdrawal detail page, posts a MoneyEvent and
 * finishes.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Card;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.fragment.home.activity.WalletWebViewActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.CardEvent;
import com.jalrelix.android.util.eventbus.event.MoneyEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WalletWithdrawActivity extends MyBaseActivity implements View.OnClickListener {

    private RelativeLayout layout_paycard;
    private TextView textCard, textAdd;
    private Button btnWithdraw;
    private TextView wallet_project;
    private TextView wallet_cash;
    private TextView cash_left;
    /**
     * Cards fetched in getCardList, then changed by CardEvent; handed to CardSelectActivity when
     * not empty.
     */
    private ArrayList<Card> dataList;
    private BottomDialog myPopupWindow;
    /**
     * A null value means no card is available: the add prompt is shown and withdrawal is blocked
     * with a toast.
     */
    private Card selectCard;
    /**
     * A value of 0, which is also the default when the extra is missing, selects the typed-amount
     * mode.
     */
    private int projectId;
    /**
     * In typed-amount mode this is the upper bound checked on withdraw; otherwise it is the exact
     * amount withdrawn.
     */
    private int canWithDrawMoney = 0;

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        // Guarded so the activity is never registered twice; onDestroy unregisters it, and
        // onEventMainThread receives CardEvent posts.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        findView();
        setView();
    }

    private void findView() {
        layout_paycard = (RelativeLayout) findViewById(R.id.layout_paycard);
        textCard = (TextView) findViewById(R.id.text_card);
        textAdd = (TextView) findViewById(R.id.text_add);
        btnWithdraw = (Button) findViewById(R.id.btn_withdraw);
        wallet_project = (TextView) findViewById(R.id.wallet_project);
        wallet_cash = (TextView) findViewById(R.id.wallet_cash);
        cash_left = (TextView) findViewById(R.id.wallet_cash_left);
        projectId = getIntent().getIntExtra("id", 0);
        canWithDrawMoney = getIntent().getIntExtra("money", 0);
    }

    private void setView() {
        // The list must exist before getCardList's reply adds to it.
        if (dataList == null)
            dataList = new ArrayList<Card>();

        middleText.setText(getString(R.string.withdraw));

        if(projectId == 0){
            wallet_project.setText(getString(R.string.money_units));
            wallet_cash.setVisibility(View.VISIBLE);
            cash_left.setVisibility(View.VISIBLE);
            // For example, a canWithDrawMoney of 500 shows the wallet_cash text followed by "500".
            String left = getString(R.string.wallet_cash) + String.valueOf(canWithDrawMoney);
            cash_left.setText(left);

            Tools.openInput(this, wallet_cash);
        }
        else{
            // In project mode the full amount appears in the label, for example the units text
            // followed by 500.
            wallet_project.setText(getString(R.string.money_units) + canWithDrawMoney);
            wallet_cash.setVisibility(View.GONE);
            cash_left.setVisibility(View.GONE);
        }

        layout_paycard.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);
        // The fetch is asynchronous, so selectCard stays null until the reply arrives, and tapping
        // withdraw before then shows the add-card toast.
        getCardList();
    }

    private void getSelectCard() {
        // Always picks the first card, so after a list change the selection resets to the head of
        // the list; an empty list clears it.
        if (dataList.size() > 0)
            selectCard = dataList.get(0);
        else
            selectCard = null;
        updateCardUi();
    }

    private void updateCardUi() {
        if (selectCard == null) {
            textCard.setVisibility(View.GONE);
            textAdd.setVisibility(View.VISIBLE);
        } else {
            textCard.setVisibility(View.VISIBLE);
            textAdd.setVisibility(View.GONE);
            // Alipay cards use getAliInfo; every other type is formatted as a bank card.
            if (selectCard.getType() == ConstantString.CARD_TYPE_ALI) {//支付宝
                textCard.setText(Tools.getAliInfo(this, selectCard));
            } else {
                textCard.setText(Tools.getBankInfo(this, selectCard));
            }
        }
    }


    public void getCardList() {
        Response.Listener<Card> listener = new Response.Listener<Card>() {
            @Override
            public void onResponse(Card data) {
                if (data.getList() != null) {
                    // Appends to the list; getCardList is called only once, from setView, so the
                    // list starts empty.
                    dataList.addAll(data.getList());
                }

                getSelectCard();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        GsonRequest<Card> request = new GsonRequest<Card>(RequestUrl.USER_CARD_LIST, Card.class, listener, errorListener);
        VolleyProxy.getInstance().add(request);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.btn_withdraw:
                // The card is checked first; the amount checks apply only in typed-amount mode,
                // and the confirmation appears only when all checks pass.
                if (selectCard == null) {
                    Tools.ToastMessage(this, getString(R.string.add_card_tip), R.mipmap.icon_cancel);
                    return;
                }else{
                    if(projectId == 0){
                        Tools.hideInput(this, wallet_cash);
                        if(StringUtils.isEmpty(wallet_cash.getText().toString())){
                            CommonTipsDialog.showDialog(this, getString(R.string.money_null), R.mipmap.icon_cancel);
                            return;
                        }
                        // The typed text is compared as a long; for example, 600 against a limit
                        // of 500 shows the not-enough dialog.
                        if(Long.parseLong(wallet_cash.getText().toString()) > canWithDrawMoney){
                            CommonTipsDialog.showDialog(this, getString(R.string.wallet_not_enough), R.mipmap.icon_cancel);
                            return;
                        }

                    }
                }
                showWindow();
                break;
            case R.id.layout_paycard:
                intent = new Intent(this, CardSelectActivity.class);
                bundle = new Bundle();
                // The list and the current card id are passed only when cards exist; otherwise the
                // bundle is empty.
                if (dataList.size() > 0) {
                    bundle.putParcelableArrayList("cardlist", dataList);
                    if (selectCard != null)
                        bundle.putInt("id", selectCard.getUser_card_id());
                }
                intent.putExtras(bundle);
                // The request code is 1, but onActivityResult checks only the result code.
                startActivityForResul(this, intent, 1);
                break;
            // These ids belong to the popup view; showWindow makes this activity their click
            // listener. The request is sent before the dialog closes.
            case R.id.ok_text:
                commit();
                dismissPopWindow();
                break;
            case R.id.cancel_text:
                dismissPopWindow();
                break;
            default:
                break;
        }
    }

    public void showWindow() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.pop_attention, null);
        TextView ok = (TextView) mMenuView.findViewById(R.id.ok_text);
        TextView cancel = (TextView) mMenuView.findViewById(R.id.cancel_text);
        TextView takePhotoBtn = (TextView) mMenuView.findViewById(R.id.takephoto_Btn);
        // The amount shown here is the same value that commit sends.
        String money = "";
        if(projectId == 0){
            money = wallet_cash.getText().toString();
        }
        else
            money = String.valueOf(canWithDrawMoney);
        // confirm_hint is filled with two arguments: the amount, then the card text from
        // getPopInfo.
        takePhotoBtn.setText(String.format(getString(R.string.confirm_hint), money, getPopInfo(selectCard)));
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // A new dialog is built on every call, and this field keeps the latest one for
        // dismissPopWindow.
        myPopupWindow = new BottomDialog(this);

        myPopupWindow.setContentView(mMenuView);
        myPopupWindow.show();
    }

    public void dismissPopWindow() {
        // This makes the call harmless when no dialog was ever created or it is already closed.
        if (myPopupWindow == null || !myPopupWindow.isShowing())
            return;
        myPopupWindow.dismiss();
    }

    /**
     * Builds a two-line label: an Alipay label or a shortened bank name, then the card number. If
     * the bank word is found at index 4, the first 6 characters are kept (index + 2). The result
     * is then capped at 8 characters, so a 12-character name without the word becomes its first 8.
     * A null card gives "".
     */
    public String getPopInfo(Card card){
        if (card == null)
            return "";
        StringBuilder sb = new StringBuilder();
        if (card.getType() == ConstantString.CARD_TYPE_ALI) {
            sb.append(getString(R.string.alipay));
        } else {
            String bank = card.getCardname();
            // Any exception while cutting the name falls back to the full card name.
            try {
                int index = card.getCardname().indexOf(getString(R.string.bank));
                if (index < 0)
                    bank = card.getCardname();
                else
                    bank = card.getCardname().substring(0, index + 2);
            } catch (Exception e) {
                bank = card.getCardname();
            }
            if (bank.length() > 8)
                bank = bank.substring(0, 8);
            sb.append(bank);
        }
        sb.append("\n").append(card.getCard());
        return sb.toString();
    }

    private void commit() {
        Map<String, String> params = new HashMap<String, String>();
        // The id is always sent. The money entry is the typed text, or "0" in project mode.
        params.put("id", String.valueOf(projectId));
        if(projectId == 0)
            params.put("money", wallet_cash.getText().toString());
        else
            params.put("money", "0");

        // Bank cards send card and cardname, Alipay cards send alipay, and username is sent for
        // every type.
        if (selectCard.getType() == ConstantString.CARD_TYPE_BANK) {//银行卡
            params.put("type", "bank");
            params.put("card", selectCard.getCard());
            params.put("cardname", selectCard.getCardname());
        } else if (selectCard.getType() == ConstantString.CARD_TYPE_ALI) {//支付宝
            params.put("type", "alipay");
            params.put("alipay", selectCard.getCard());
        }
        params.put("username", selectCard.getName());

        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object data) {
                dismissLoading();
                // Any existing WalletWebViewActivity is finished before a new one opens. With
                // projectId 7, for example, the URL ends in "?id=7".
                MyActivityManager.getMyActivityManager().finishActivity(WalletWebViewActivity.class);
                Bundle bundle = new Bundle();
                String url = RequestUrl.USER_WITHDRAW_DETAIL;
                url += "?id=" + projectId;

                bundle.putString("url", url);
                bundle.putInt("id", projectId);
                if(projectId == 0)
                    bundle.putString("title", mContext.getString(R.string.cash_tip));
                else
                    bundle.putString("title", mContext.getString(R.string.cash_withdraw));
                bundle.putBoolean("iswithdraw",true);
                MyActivityManager.getMyActivityManager().startActivity(mContext, WalletWebViewActivity.class, bundle);
                // The event carries the typed amount parsed by StringToInt, or the full project
                // amount.
                int money = 0;
                if(projectId == 0)
                    money = StringUtils.StringToInt(wallet_cash.getText().toString());
                else
                    money = canWithDrawMoney;
                EventBus.getDefault().post(new MoneyEvent(projectId, money));
                finish();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
            }
        };

        GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST, params, RequestUrl.USER_WALLET_WITHDRAW,
                Object.class, listener, errorListener);
        VolleyProxy.getInstance().add(request, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. The returned card replaces the selection but is not added to
        // dataList.
        if (resultCode == -1) {
            selectCard = data.getParcelableExtra("card");
            updateCardUi();
        }
    }

    /**
     * Type 2 removes the card with the matching id; the loop breaks right after the removal, so
     * the list is not changed while it is still being walked. The selection then resets to the
     * first card. Type 1 appends the card and selects it. Any other type is ignored.
     */
    public void onEventMainThread(CardEvent event) {
        if (event.getType() == 2) {
            for (Card s : dataList) {
                if (event.getCardId() == s.getUser_card_id()) {
                    dataList.remove(s);
                    break;
                }
            }
            getSelectCard();
        } else if (event.getType() == 1) {
            dataList.add(event.getCard());
            selectCard = event.getCard();
            updateCardUi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering CardEvent posts to
        // the finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wallet_withdraw;
    }
}
