/*
 * Binds a list of Support records to list rows in one of two layouts chosen by isNewSupportView: a
 * compact row with name, amount, time and payoff text, or an expandable row that also shows
 * contact details, the matching PayOff reward from mRepayMap and fields that depend on payoff
 * status. In the expandable layout at most one row is open at a time. visibleId tracks it, and
 * tapping a row's amount area toggles it and redraws the whole list. Confirming a payoff goes
 * through the bottom sheet from showWindow on the first tap and straight to confirmPayOff on later
 * taps; a successful POST updates the Support in place and redraws. Rows drawn before setRepayList
 * show empty reward text, and setRepayList does not trigger a redraw itself.
 */
package com.jalrelix.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.bean.pull.Support;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.jalrelix.android.view.JalrelixCommonDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private MyBaseActivity mContext;
	private List<Support> homeList;
    /**
     * Replaced on every showTipDialog call; the OK listener dismisses whichever dialog this field
     * holds when it is tapped.
     */
    JalrelixCommonDialog deleteTipDialog;
    /**
     * Holds the most recent sheet from showWindow so dismissPopWindow can close it.
     */
    private BottomDialog myPopupWindow;
    private boolean isNewSupportView = false; // 是否是新支持样式
    /**
     * List index of the one expanded row in the new layout, or -1 when none is open. Because it is
     * an index, after the data changes it points at whatever item now sits at that position.
     */
    private int visibleId = -1;

	/**
	 * Shared image loader instance, used to fetch each row's avatar.
	 */
	ImageLoaderRequest loder;
	/**
	 * The list reference is stored, not copied, so edits to it followed by notifyDataSetChanged
	 * are reflected in the rows.
	 */
	public SupportAdapter(MyBaseActivity context, List<Support> data) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.homeList = data;
		loder = ImageLoaderRequest.getImageLoaderRequest();
	}

    /**
     * Rewards keyed by project_payoff_id; getView looks each Support up by its payoff_id.
     */
    private Map<Integer, PayOff> mRepayMap = new HashMap<Integer, PayOff>();

    /**
     * Adds entries without clearing earlier ones; a later PayOff with the same id replaces the
     * earlier entry.
     */
    public void setRepayList(List<PayOff> list) {
        for (int i = 0; i < list.size(); i ++) {
            mRepayMap.put(list.get(i).getProject_payoff_id(), list.get(i));
        }
    }

    public int getVisibleId() {
        return visibleId;
    }

    public void setVisibleId(int visibleId) {
        this.visibleId = visibleId;
    }

    public boolean isNewSupportView() {
        return isNewSupportView;
    }

    public void setIsNewSupportView(boolean isNewSupportView) {
        this.isNewSupportView = isNewSupportView;
    }

    /**
     * Non-cancelable, so only the OK button closes it; msg is shown in the title view. The reward
     * text listener uses it to show a reward's description.
     */
    public void showTipDialog(String msg) {
        deleteTipDialog = new JalrelixCommonDialog(mContext, R.style.customDialogStyle);
        deleteTipDialog.setCancelable(false);

        View delDialogView = LayoutInflater.from(mContext).inflate(
                R.layout.view_comm_dialog, null);
        Button dialogOk = (Button) delDialogView.findViewById(R.id.dialog_button_ok);
        TextView dialogTitle = (TextView)delDialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(msg);
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTipDialog.dismiss();
            }
        });

        deleteTipDialog.setContentView(delDialogView);
        deleteTipDialog.show();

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

    /**
     * 判空显示
     */
    public void checkView(TextView viewTag, TextView view, String message) {
        if (viewTag == null || view == null) {
            return;
        }

        if (StringUtils.isEmpty(message)) {
            viewTag.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        } else {
            viewTag.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            view.setText(message);
        }
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Support item = homeList.get(position);
		// The flag picks both the layout to inflate and the binding path, so it should be set
		// before rows are created; a recycled row from the other layout would not have the
		// expected views.
		if (isNewSupportView) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.project_detail_support_item_with_payoff, parent,
                        false);
            }
		    CircleImageView supportImg = ViewHolder.get(convertView, R.id.support_img);
            TextView supportNameText = ViewHolder.get(convertView, R.id.support_name_text);
            TextView supportTimeText = ViewHolder.get(convertView, R.id.support_time_text);
            final TextView supportMoneyText = ViewHolder.get(convertView, R.id.support_money_text);

            ImageView selectImg = ViewHolder.get(convertView, R.id.img_select);
            final TextView repayStatusText = ViewHolder.get(convertView, R.id.repay_status_text);

            RelativeLayout moneyLayout = ViewHolder.get(convertView, R.id.money_layout);
            final RelativeLayout payoffLayout = ViewHolder.get(convertView, R.id.payoff_layout);
            final RelativeLayout noPayoffLayout = ViewHolder.get(convertView, R.id.nopayoff_layout);

            repayStatusText.setText(item.getPayoff_status_h());
            supportNameText.setText(item.getUser().getUname());
            supportTimeText.setText(item.getCtime_h());
            // The amount is prefixed with the currency-unit string, e.g. unit "¥" and money 50
            // give "¥50".
            supportMoneyText.setText(mContext.getString(R.string.money_units) + item.getMoney());
            loder.get(supportImg, item.getUser().getAvatar());

            // 以下为展开或隐藏实体
            TextView nameTipText = ViewHolder.get(convertView, R.id.name_text);
            TextView phoneText = ViewHolder.get(convertView, R.id.phone_text);
            TextView addressText = ViewHolder.get(convertView, R.id.address_text);
            TextView addressTip = ViewHolder.get(convertView, R.id.address_tip);

            TextView remarkTipText = ViewHolder.get(convertView, R.id.remark_tip);
            TextView remarkText = ViewHolder.get(convertView, R.id.remark_text);
            TextView repayText = ViewHolder.get(convertView, R.id.repay_text);
            TextView endTimeTip = ViewHolder.get(convertView, R.id.endtime_tip);
            TextView endTimeText = ViewHolder.get(convertView, R.id.endtime_text);

            final TextView confirmTip = ViewHolder.get(convertView, R.id.confirm_tip);
            final TextView confirmText = ViewHolder.get(convertView, R.id.confirm_text);

            TextView appealTip = ViewHolder.get(convertView, R.id.appeal_tip);
            TextView appealText = ViewHolder.get(convertView, R.id.appeal_text);

            TextView appealTimeTip = ViewHolder.get(convertView, R.id.appeal_time_tip);
            TextView appealTimeText = ViewHolder.get(convertView, R.id.appeal_time_text);

            TextView confirmTimeTip = ViewHolder.get(convertView, R.id.confirm_time_tip);
            TextView confirmTimeText = ViewHolder.get(convertView, R.id.confirm_time_text);
            Button confirmBtn = ViewHolder.get(convertView, R.id.confirm_button);
            TextView noPayoffTipText = ViewHolder.get(convertView, R.id.support_no_payoff_text);

            // A payoff_id of 0 means no reward is attached. Both the id and the map entry must
            // exist before reward text is filled in.
            if (item.getPayoff_id() != 0 && mRepayMap.get(item.getPayoff_id()) != null) {
                repayText.setText(mRepayMap.get(item.getPayoff_id()).getBrief());
                endTimeText.setText(mRepayMap.get(item.getPayoff_id()).getEnd_date_h());
            } else {
                // Cleared explicitly because recycled rows would otherwise keep the previous
                // item's reward text.
                repayText.setText("");
                endTimeText.setText("");
            }

            try {
                // With no custom values, the contact fields are blanked and the address pair is
                // hidden through checkView("").
                if (item.getCustom_values() != null) {
                    nameTipText.setText(item.getCustom_values().getContact_name());
                    phoneText.setText(item.getCustom_values().getContact());
                    checkView(addressTip, addressText, item.getCustom_values().getAddress());
                } else {
                    nameTipText.setText("");
                    phoneText.setText("");
                    checkView(addressTip, addressText, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            appealText.setText(item.getComplain());
            confirmTimeText.setText(item.getAuto_sign_time_h());
            // The remark label and value are hidden together when the remark is empty.
            checkView(remarkTipText, remarkText, item.getRemark());

            // Every status-dependent view is reset to hidden and the status color to gray before
            // the switch. This keeps a recycled row from keeping the previous item's state, and
            // any status not matched below keeps these defaults.
            endTimeTip.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);

            appealTip.setVisibility(View.GONE);
            appealText.setVisibility(View.GONE);
            appealTimeTip.setVisibility(View.GONE);
            appealTimeText.setVisibility(View.GONE);

            confirmTimeTip.setVisibility(View.GONE);
            confirmTimeText.setVisibility(View.GONE);
            confirmBtn.setVisibility(View.GONE);
            repayStatusText.setTextColor(mContext.getResources().getColor(R.color.comm_gray_text));
            // Status 1 shows the appeal fields in one color, 2 shows the deadline and the confirm
            // button in another, 3 adds nothing, and 4 shows the auto-confirm time.
            switch (item.getPayoff_status()) {
                case 1: // 申诉
                    appealTip.setVisibility(View.VISIBLE);
                    appealText.setVisibility(View.VISIBLE);
                    appealTimeTip.setVisibility(View.VISIBLE);
                    appealTimeText.setVisibility(View.VISIBLE);
                    repayStatusText.setTextColor(mContext.getResources().getColor(R.color.login_titlecolor));
                    // Runs after the appeal time pair was forced visible, so an empty appeal time
                    // hides it again.
                    checkView(appealTimeTip, appealTimeText, item.getAppeal_time_h());

                    break;
                case 2:
                    endTimeTip.setVisibility(View.VISIBLE);
                    endTimeText.setVisibility(View.VISIBLE);
                    confirmBtn.setVisibility(View.VISIBLE);
                    repayStatusText.setTextColor(mContext.getResources().getColor(R.color.text_middle_color));
                    break;
                case 3: // 确认
                    break;
                case 4: // 自动确认
                    confirmTimeTip.setVisibility(View.VISIBLE);
                    confirmTimeText.setVisibility(View.VISIBLE);
                    break;
            }

            // While status is 2 the commit time is always hidden. Other statuses show it only when
            // the text is non-empty.
            if (item.getPayoff_status() == 2) {
                confirmTip.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
            } else {
                checkView(confirmTip, confirmText, item.getCommit_time_h());
            }

            repayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looked up again at tap time, so a reward added later through setRepayList is
                    // found. Nothing happens if the id has no entry.
                    if (mRepayMap.get(item.getPayoff_id()) != null) {
                        showTipDialog(mRepayMap.get(item.getPayoff_id()).getDescription());
                    }
                }
            });

            moneyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the open row closes it; tapping another row opens that one, which
                    // closes the previous row implicitly. Example: visibleId 2, tap row 5 gives 5,
                    // and tapping row 5 again gives -1. notifyDataSetChanged redraws every row so
                    // the old one collapses.
                    if (position == visibleId) {
                        visibleId = -1;
                    } else {
                        visibleId = position;
                    }
                    notifyDataSetChanged();
                }
            });

            if (visibleId == position) {
                // Status 5 is tested before payoff_id 0, so a status-5 item with no reward shows
                // the failure text, not the no-reward text.
                if (item.getPayoff_status() == 5) {
                    noPayoffLayout.setVisibility(View.VISIBLE);
                    payoffLayout.setVisibility(View.GONE);
                    noPayoffTipText.setText(R.string.support_project_fail);
                } else if (item.getPayoff_id() == 0) {
                    noPayoffLayout.setVisibility(View.VISIBLE);
                    payoffLayout.setVisibility(View.GONE);
                    noPayoffTipText.setText(R.string.support_no_repay);
                } else {
                    payoffLayout.setVisibility(View.VISIBLE);
                    noPayoffLayout.setVisibility(View.GONE);
                }
                selectImg.setImageResource(R.mipmap.ico_arrow_up);
            } else {
                // Collapsed rows hide both panels and show the down arrow.
                noPayoffLayout.setVisibility(View.GONE);
                payoffLayout.setVisibility(View.GONE);
                selectImg.setImageResource(R.mipmap.ico_arrow_down);
            }

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFirstTipShowed belongs to the adapter, not the row, so the confirmation
                    // sheet appears only on the first confirm tap of any row; every later tap
                    // posts immediately.
                    if (!isFirstTipShowed) {
                        showWindow(item);
                        isFirstTipShowed = true;
                    } else {
                        confirmPayOff(item);
                    }
                }
            });

            // A final alias so the anonymous listeners below can reference the name view.
            final TextView supportNameText_ = supportNameText;
            // The name and the avatar both open the supporter's homepage with the same uid and
            // name extras.
            supportNameText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tools.hideInput(mContext, supportNameText_);
                    Bundle bundle = new Bundle();
                    bundle.putInt("uid", item.getUser().getUid());
                    bundle.putString("name", item.getUser().getUname());
                    mContext.startActivity(mContext,
                            PersonalHomepageActivity.class, bundle);
                }
            });
            supportImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tools.hideInput(mContext, supportNameText_);
                    Bundle bundle = new Bundle();
                    bundle.putInt("uid", item.getUser().getUid());
                    bundle.putString("name", item.getUser().getUname());
                    mContext.startActivity(mContext,
                            PersonalHomepageActivity.class, bundle);
                }
            });
		} else {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.project_detail_support_item, parent,
                        false);
            }

            // The row background marks supports made by the current user; the else branch resets
            // the color on recycled rows.
            if (SaveUtil.getIntance().isMy(item.getUser().getUid())) { // 如果是自己的支持
                convertView.setBackgroundResource(R.color.detail_support_my);
            } else {
                convertView.setBackgroundResource(R.color.layout_bg);
            }

            TextView supportNameText = ViewHolder.get(convertView, R.id.support_name_text);
            TextView supportMoneyText = ViewHolder.get(convertView, R.id.support_money_text);
            TextView supportTimeText = ViewHolder.get(convertView, R.id.support_time_text);
            TextView supportRepayText = ViewHolder.get(convertView, R.id.support_repay_text);

            CircleImageView supportImg = ViewHolder.get(convertView, R.id.support_img);

            supportNameText.setText(item.getUser().getUname());
            supportMoneyText.setText(mContext.getString(R.string.money_units) + item.getMoney());
            supportTimeText.setText(item.getCtime_h());
            loder.get(supportImg, item.getUser().getAvatar());

            // The payoff line is shown only when the item has non-empty payoff text.
            if (StringUtils.isEmpty(item.getPayoff())) {
                supportRepayText.setVisibility(View.GONE);
            } else {
                supportRepayText.setVisibility(View.VISIBLE);
                supportRepayText.setText(item.getPayoff());
            }

            final TextView supportNameText_ = supportNameText;
            supportNameText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tools.hideInput(mContext, supportNameText_);
                    Bundle bundle = new Bundle();
                    bundle.putInt("uid", item.getUser().getUid());
                    bundle.putString("name", item.getUser().getUname());
                    mContext.startActivity(mContext,
                            PersonalHomepageActivity.class, bundle);
                }
            });
            supportImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tools.hideInput(mContext, supportNameText_);
                    Bundle bundle = new Bundle();
                    bundle.putInt("uid", item.getUser().getUid());
                    bundle.putString("name", item.getUser().getUname());
                    mContext.startActivity(mContext,
                            PersonalHomepageActivity.class, bundle);
                }
            });
		}

		return convertView;
	}

    /**
     * Adapter-wide flag set by the first confirm tap in getView; it decides whether showWindow or
     * confirmPayOff runs.
     */
    private boolean isFirstTipShowed = false;
    /**
     * Posts trade_log_id to confirm delivery of the payoff. On success the item is updated in place
     * and the list is redrawn. On failure nothing changes.
     */
    private void confirmPayOff(final Support item) {
        Map<String, String> params = new HashMap<String, String>();
        // The server identifies the support by its trade log id, sent as a decimal string.
        params.put("trade_log_id", String.valueOf(item.getTrade_log_id()));
        VolleyProxy proxy = VolleyProxy.getInstance();
        GsonRequest<Support> request = new GsonRequest<Support>(Request.Method.POST,
                params, RequestUrl.COMMIT_PAYOFF, null, Support.class,
                new Response.Listener<Support>() {
                    @Override
                    public void onResponse(Support tag) {
                        // The success toast is shown before the item is updated, whatever the
                        // response body holds.
                        Tools.ToastMessage(mContext, mContext.getString(R.string.exchage_status_suc),
                                R.mipmap.icon_cancel);
                        // Status, status label and commit time are taken from the server response
                        // when it has a body.
                        if (tag != null) {
                            item.setPayoff_status(tag.getPayoff_status());
                            item.setPayoff_status_h(tag.getPayoff_status_h());
                            item.setCommit_time_h(tag.getCommit_time_h());
                        } else {
                            // With no response body, the item falls back to status 3 and its
                            // label, and commit time is left as it was.
                            item.setPayoff_status(3);
                            item.setPayoff_status_h(mContext.getString(R.string.support_payoff_status_3));
                        }
                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        proxy.add(request);
    }

    /**
     * Builds a bottom sheet with a title, a confirm option and a cancel option. Confirm posts the
     * payoff for this support and closes the sheet; cancel only closes it.
     */
    public void showWindow(final Support support) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.pop_attention, null);
        TextView seachBtn = (TextView) menuView.findViewById(R.id.ok_text);
        TextView cancelBtn = (TextView) menuView.findViewById(R.id.cancel_text);
        TextView titleText = (TextView) menuView.findViewById(R.id.takephoto_Btn);
        titleText.setText(R.string.confirm_payoff_tip);
        seachBtn.setText(R.string.confirm_payoff);
        seachBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmPayOff(support);
                dismissPopWindow();
            }
        });
        // 取消按钮
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissPopWindow();
            }
        });

        // A new sheet is created on each call, and the field then points at it, so
        // dismissPopWindow closes only the latest one.
        myPopupWindow = new BottomDialog(
                mContext);
        myPopupWindow.setContentView(menuView);
        myPopupWindow.show();
    }

    public void dismissPopWindow() {
        // Does nothing when no sheet was created or it is already closed.
        if (myPopupWindow != null && myPopupWindow.isShowing()) {
            myPopupWindow.dismiss();
        }
    }
}
