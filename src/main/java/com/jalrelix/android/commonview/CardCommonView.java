/*
 * Compound form view for either a bank card or an Alipay account, chosen by the isCard XML
 * attribute. The constructor inflates one layout, and readAttributes binds the public EditText
 * fields and prompt labels to that mode's section and makes it visible. isEmpty then checks the
 * entries in a fixed order and shows a tips dialog for the first problem. hideInput closes the
 * soft keyboard on whichever fields are bound.
 */
package com.jalrelix.android.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.util.Tools;

/**
 * 银行卡 、 支付宝
 */

public class CardCommonView extends RelativeLayout implements View.OnClickListener {

    private ViewGroup root;
    private Context context;
    /**
     * 支付宝卡  / 银行卡
     */
    public EditText cardNo;
    /**
     * 确认支付宝卡  / 银行卡
     */
    public EditText cocardNo;
    /**
     * 真实姓名
     */
    public EditText UserName;
    /**
     * 银行开户行
     */
    public EditText cardName;
    public View layout;
    private String cardnoStr;
    private String cocardNoStr;
    private String UserNameStr;
    boolean iscard;

    public CardCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as parent and attach set to true returns this view itself, so root
        // is the view and lookups through it search the inflated children.
        root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.card_commom_view, this, true);
        readAttributes(context, attrs);
        // Set after readAttributes, which uses its own parameter, so the order does not matter there.
        this.context = context;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.card_view);
        // When the attribute is missing it defaults to false, so the view falls back to Alipay
        // mode.
        iscard = mTypedArray.getBoolean(R.styleable.card_view_isCard, false);
        if (iscard) {// 银行卡
            layout = root.findViewById(R.id.banks_layout);
            // cardName is bound only in bank mode; in Alipay mode it stays null, which is why
            // hideInput checks each field.
            cardName = (EditText) root.findViewById(R.id.bank_account);
            cardNo = (EditText) root.findViewById(R.id.bank_card);
            cocardNo = (EditText) root.findViewById(R.id.bank_card_confirm);
            UserName = (EditText) root.findViewById(R.id.bank_name);
            cardnoStr = context.getString(R.string.bank_card);
            cocardNoStr = context.getString(R.string.bank_card_confirm);
            UserNameStr = context.getString(R.string.bank_name);
        } else {// 支付宝
            layout = root.findViewById(R.id.alipays_layout);
            cardNo = (EditText) root.findViewById(R.id.alipays_card);
            cocardNo = (EditText) root.findViewById(R.id.alipays_card_confirm);
            UserName = (EditText) root.findViewById(R.id.alipays_name);
            cardnoStr = context.getString(R.string.alipays_card);
            cocardNoStr = context.getString(R.string.alipays_card_confirm);
            UserNameStr = context.getString(R.string.true_name);
        }
        mTypedArray.recycle();
        // Only the section chosen above is made visible here.
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 校验输入，有误时弹出提示并返回true
     */
    public boolean isEmpty(Context context) {
        // Returns true as soon as one check fails, after showing its message, so only one dialog
        // appears per call; false means every check passed. Text is compared exactly, so an entry
        // of only spaces counts as filled.
        if (iscard) {// 银行卡
            if ("".equals(UserName.getText().toString())) {
                // The dialog text is the field's label followed by the shared cant_null string.
                CommonTipsDialog.showDialog(context, UserNameStr + context.getString(R.string.cant_null), R.mipmap.icon_cancel);
                return true;
            }

            if ("".equals(cardNo.getText().toString())) {
                CommonTipsDialog.showDialog(context, cardnoStr + context.getString(R.string.cant_null), R.mipmap.icon_cancel);
                return true;
            }
            // 判断银行卡不少于九位数
            if (cardNo.getText().toString().length() < 9) {
                CommonTipsDialog.showDialog(context, context.getString(R.string.bank_code_error), R.mipmap.icon_cancel);
                return true;
            }
            if ("".equals(cocardNo.getText().toString())) {
                CommonTipsDialog.showDialog(context, cocardNoStr + context.getString(R.string.cant_null), R.mipmap.icon_cancel);
                return true;
            }
            // 判断2次银行卡是否一样
            if (! cocardNo.getText().toString().equals(cardNo.getText().toString())) {
                CommonTipsDialog.showDialog(context, context.getString(R.string.bank_number_different), R.mipmap.icon_cancel);
                return true;
            }
            if ("".equals(cardName.getText().toString())) {
                CommonTipsDialog.showDialog(context, context.getString(R.string.bank_account) + context.getString(R.string.cant_null), R.mipmap.icon_cancel);
                return true;
            }
        } else {// 支付宝卡
            // Alipay mode has no length check and checks the name after both account fields,
            // unlike bank mode, which checks the name first.
            if ("".equals(cardNo.getText().toString())) {
                CommonTipsDialog.showDialog(context, cardnoStr + context.getString(R.string.cant_null), R.mipmap.icon_cancel);
                return true;
            }
            if ("".equals(cocardNo.getText().toString())) {
                CommonTipsDialog.showDialog(context, cocardNoStr + context.getString(R.string.cant_null), R.mipmap.icon_cancel);
                return true;
            }
            if ("".equals(UserName.getText().toString())) {
                CommonTipsDialog.showDialog(context, UserNameStr + context.getString(R.string.cant_null), R.mipmap.icon_cancel);
                return true;
            }
            // 判断2次支付宝账号是否一样
            if (! cocardNo.getText().toString().equals(cardNo.getText().toString())) {
                CommonTipsDialog.showDialog(context, context.getString(R.string.alipays_number_different), R.mipmap.icon_cancel);
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the context stored by the constructor, whereas isEmpty uses the context passed in.
     */
    public void hideInput() {
        if (cardName != null)
            Tools.hideInput(context, cardName);
        if (UserName != null)
            Tools.hideInput(context, UserName);
        if (cocardNo != null)
            Tools.hideInput(context, cocardNo);
        if (cardNo != null)
            Tools.hideInput(context, cardNo);
    }
}
