/*
 * Lets the user choose a support tier for a project and an amount, then forwards both to
 * SupportProjectActivity. The tiers come from the "payoff" extra, and a synthetic tier with id and
 * money -1 stands for support without a tier. When a "payoffid" extra matches a tier, that tier
 * moves to the front and is preselected. It is then shown alone, with a footer that expands to the
 * full list. The amount field sits in a list header and is mirrored by a floating copy that
 * appears once the header scrolls away; currentItem and currentPayMoney drive the amount checks on
 * the next button.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.adapter.PayOffAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class PayOffSelectActivity extends MyBaseActivity implements View.OnClickListener {

    //选择档位页面
	private ListView mPayOffListView;
	private EditText editMoney,editMoney_invis;
	private LinearLayout header1,header2;
	private LinearLayout invisLayout;
	private LinearLayout footer;
	List<PayOff> mList;
	List<PayOff> mOneList = new ArrayList<PayOff>();
	private PayOffAdapter mAdapter;
	/**
	 * Minimum amount for the chosen tier: 0 before any choice and -1 for the no-tier entry, so
	 * neither sets a minimum.
	 */
	private int currentPayMoney = 0; //当前用户选择的档识的钱
	private int currentItem = -1;  //默认是选下一档的，如果是从项目详情页过来的，选项目自己的档
	/**
	 * True while the first list row is on screen, so the header's editMoney is the input the user
	 * sees.
	 */
	private boolean isHeaderShow = true;
	/**
	 * Non-null only when the payoffid extra matched a tier in mList.
	 */
	private PayOff mCurrentPayOff;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(); // 控件 初始化
		initData(); // 从其它页面传过来的数据 初始化
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void  initView(){
		middleText.setText(R.string.support);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(R.string.next_text);
		rightText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// Checks run in order: below 1, below the chosen tier's money, above 50000.
					// With a tier of 100, entering 80 is refused, and 60000 passes the tier check
					// but is refused as above the maximum.
					if(!StringUtils.isEmpty(editMoney.getText().toString())){
						int money = StringUtils.StringToInt(editMoney.getText().toString().trim());
						if(money < 1){
							CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.support_min), R.mipmap.icon_cancel);
							return;
						}
						//规则：选择新档：支持金额不低于档位钱数
						//无档位的：不做限制
						if(money < currentPayMoney){
							CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.support_less_payoff), R.mipmap.icon_cancel);
							return;
						}

						if(money > 50000){
							CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.support_max), R.mipmap.icon_cancel);
							return;
						}
						// The incoming extras are passed on, with the amount and the selected tier
						// from mList added.
						Bundle bundle = getIntent().getExtras();
						bundle.putInt("money", money);
						// currentItem indexes mList even while the single-tier adapter is shown;
						// this holds because that tier was moved to mList index 0.
						bundle.putParcelable("payoff",mList.get(currentItem));
						startActivity(PayOffSelectActivity.this,SupportProjectActivity.class, bundle);
					}else{
						CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.supprot_money_null), R.mipmap.icon_cancel);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mPayOffListView = (ListView)findViewById(R.id.payoff_listview);
		mPayOffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The two header rows, and the footer when present, report negative ids.
				if(id < 0){
					return;
				}
				try{
					editMoney.clearFocus(); //去掉默认获取的焦点
					Tools.hideInput(PayOffSelectActivity.this, editMoney);
					editMoney_invis.clearFocus(); //去掉默认获取的焦点
					Tools.hideInput(PayOffSelectActivity.this, editMoney_invis);
					PayOff mItem = mList.get((int) id);
					// A tier with none left can't be chosen; the no-tier entry (id -1) is exempt.
					if(mItem.getProject_payoff_id() != -1 && mItem.getRealLeft()==0) //单项目的挡位已经卖完了
					{
						CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.payoff_no_left), R.mipmap.icon_cancel);
						return ;
					}

					currentItem = (int)id;
					currentPayMoney = mList.get((int)id).getMoney();

					// The no-tier entry has money -1. The amount is cleared, and whichever input
					// is visible gets focus, a number keyboard and the soft input.
					if(currentPayMoney <= 0){  //无固定挡位时，选否时挡位为0
						editMoney.setText("");
						editMoney_invis.setText("");
						if(isHeaderShow){//上面的Header 是显示的
							editMoney.requestFocus();
							editMoney.setInputType(InputType.TYPE_CLASS_NUMBER);
							Tools.openInput(PayOffSelectActivity.this,editMoney);
						}else{
							editMoney_invis.requestFocus();
							editMoney_invis.setInputType(InputType.TYPE_CLASS_NUMBER);
							Tools.openInput(PayOffSelectActivity.this,editMoney_invis);
						}
					}else{
						// A fixed tier fills both inputs with its money.
						editMoney.setText(String.valueOf(currentPayMoney));  //让另一个同步数字
						editMoney_invis.setText(String.valueOf(currentPayMoney));
					}
					mAdapter.setCurrentItem(currentItem);
					mAdapter.notifyDataSetChanged();
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});

		// editMoney lives in header2, while editMoney_invis sits outside the list in invisLayout.
		header1 = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.payoff_select_header1, null);
		header2 = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.payoff_select_header2, null);
		editMoney = (EditText) header2.findViewById(R.id.et_money);
		invisLayout = (LinearLayout) findViewById(R.id.invis_support_money);
		invisLayout.setOnClickListener(this);
		editMoney_invis = (EditText) findViewById(R.id.et_money_invis);
		mPayOffListView.addHeaderView(header1);
		mPayOffListView.addHeaderView(header2);

		//所有项目展开后出现的切换adapter时加载的footer
        footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.payoff_footer_view_expand, null);
		// Swaps the single-tier adapter for one over the full mList, keeps the selection, and
		// drops the footer so it can't be pressed again.
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 新建adapter 传入全部数据
				mAdapter = new PayOffAdapter(PayOffSelectActivity.this, mList);
				mAdapter.setCurrentItem(currentItem);
				mPayOffListView.setAdapter(mAdapter);
				mPayOffListView.removeFooterView(footer);
			}
		});

		mPayOffListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a touch scroll drops focus from both inputs and hides the keyboard.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					editMoney.clearFocus();
					editMoney_invis.clearFocus(); //去掉默认获取的焦点
					Tools.hideInput(PayOffSelectActivity.this, editMoney);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The floating input is shown once the first row scrolls out, standing in for the
				// header field.
				if (firstVisibleItem == 0) {
					invisLayout.setVisibility(View.GONE);
					isHeaderShow = true;
				} else {
					invisLayout.setVisibility(View.VISIBLE);
					isHeaderShow = false;
				}
			}
		});
		setTextChangeListener();
	}

	private void setTextChangeListener() {
		// Each watcher copies only from the visible input. That copy fires the other field's
		// watcher, and its opposite isHeaderShow test stops the text echoing back.
		editMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isHeaderShow) { //只有正在显示时才响应
					editMoney_invis.setText(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editMoney_invis.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!isHeaderShow) {
					editMoney.setText(s.toString()); //只有需要显示出来的一个才让他变，否则不变
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initData(){
		// Without the extra, the list starts empty and holds only the no-tier entry added below.
		if(getIntent().<PayOff>getParcelableArrayListExtra("payoff")!= null){  //从详情页或者项目首页过来
			mList = getIntent().<PayOff>getParcelableArrayListExtra("payoff");
		}else{ // 从我的订单，支持项目，档位被删除了的跳过来
			mList = new ArrayList<PayOff>();
		}
		// -1 means no tier is preselected.
		int id = getIntent().getIntExtra("payoffid", -1); // 详情页已支持，这个还需要客户端判断，其实也不是必要属性
		if (id!=-1){
			for (int i=0;i<mList.size();i++) { // 找出这次支持是针对的哪一档的，mList必须是有省略的
				if (id == mList.get(i).getProject_payoff_id()) {
					// Index 0 because the matched tier is moved to the front of mList just below.
					currentItem = 0;// mList删除添本位之后的项
					PayOff pay =mList.get(i);
					mCurrentPayOff = mList.get(i);
					currentPayMoney = pay.getMoney();
					mList.remove(i); // 列表移除该项
					mList.add(0, pay); // 从项目首页过来并且已经支持过的，此项目第一项为当前档位
					editMoney.setText(String.valueOf(currentPayMoney));
					editMoney_invis.setText(String.valueOf(currentPayMoney));
					break;
				}
			}
			// 只有找到对应档位时才单独显示
			if (mCurrentPayOff != null) {
				mOneList.add(mCurrentPayOff);
			}
		}
		PayOff pay = new PayOff();
		pay.setProject_payoff_id(-1);
		pay.setMoney(-1);
		// With no matched tier, the no-tier entry goes first and becomes the default; otherwise it
		// goes last, after the preselected tier.
		if(currentItem == -1){ // 非详情页或者首页列表过来的
			mList.add(0, pay);// 无档位项放在首位
			currentItem = 0;
		}else{
			mList.add(pay);
		}
		// No payoffid gives the full list. A matched id gives the single tier plus the expand
		// footer. An unmatched id falls back to the full list with the no-tier entry selected.
		if(id == -1){
			mAdapter = new PayOffAdapter(this, mList); // 新建adapter
			mAdapter.setCurrentItem(currentItem);// 设置当前项
			mPayOffListView.setAdapter(mAdapter);
		}else{
			if(mOneList.size() > 0){
				mAdapter = new PayOffAdapter(this, mOneList);
				mAdapter.setCurrentItem(0);
				mPayOffListView.setAdapter(mAdapter);
				mPayOffListView.addFooterView(footer);
			}else{
				mAdapter = new PayOffAdapter(this, mList);
				mAdapter.setCurrentItem(currentItem);
				mPayOffListView.setAdapter(mAdapter);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_payoff;
	}

}
