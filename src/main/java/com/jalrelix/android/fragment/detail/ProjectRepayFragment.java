/*
 * Shows a project's payoff entries in a list and lets the user act on them. The list starts from
 * the "payoff" argument, and 300 ms after the view is built the handler calls refresh. refresh
 * sends a Volley request whose response replaces the list contents in place. When the project's
 * uid belongs to the current user, a sponsor adapter is used and an add button opens
 * RepaySettingActivity, up to ConstantString.REPAY_NUM_LIMIT entries. Otherwise a different
 * adapter is used, and row clicks go to the host ProjectDetailActivity.
 */
package com.jalrelix.android.fragment.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.PayOffAdapter;
import com.jalrelix.android.adapter.PayOffBaseAdapter;
import com.jalrelix.android.adapter.PayOffSponsorAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.bean.pull.PayoffList;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.fragment.home.activity.RepaySettingActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectRepayFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	private PayOffBaseAdapter mAdapter;
	/**
	 * Shared with the adapter, which is why responses clear and refill this same list instead of
	 * replacing it.
	 */
	List<PayOff> mList;
	Project mProject;
	int count=10;

	private ProjectDetailActivity mContext;
	private XListView mPayOffListView;

	/**
	 * Every message, whatever its what value, triggers a refresh, so the delayed send in
	 * onCreateView works as a one-shot reload timer.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refresh();
		}
	};

	private View bottom_layout;
	private TextView rightText;

	public ProjectRepayFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_detail_payoff, container,false);

		findView(root);
		// The host must be a ProjectDetailActivity, or this cast throws; onItemClick relies on it.
		mContext = (ProjectDetailActivity) getActivity();

		// load the payoff list shortly after the view is created
		mhandler.sendEmptyMessageDelayed(1, 300);

		return root;
	}

	private void findView(View view) {
		mPayOffListView = (XListView) view.findViewById(R.id.payoff_listview);
		mPayOffListView.setPullLoadEnable(false);
		mPayOffListView.setPullRefreshEnable(false);
		mPayOffListView.setEmptyString(getString(R.string.repay_null));
		mPayOffListView.setEmptyImageId(R.mipmap.image_nomessage);
		bottom_layout = view.findViewById(R.id.bottom_layout);
		rightText = (TextView) view.findViewById(R.id.rightText);

		// Arguments must be set before the view is created. The empty-list fallback keeps mList
		// non-null for the adapter and the add-limit check.
		if(getArguments().getParcelableArrayList("payoff")!=null){
			mList = getArguments().getParcelableArrayList("payoff");
		}else {
			mList = new ArrayList<PayOff>();
		}
		// "project" is required, because isMy below and refresh both dereference mProject.
		mProject = (Project) getArguments().getSerializable("project");
		// The owner gets an add button and no row clicks; everyone else gets row clicks and the
		// bottom layout.
		if(SaveUtil.getIntance().isMy(mProject.getUid())){
			bottom_layout.setVisibility(View.GONE);
			mAdapter = new PayOffSponsorAdapter(getActivity(), mList);
			rightText.setText(R.string.add);
			rightText.setVisibility(View.VISIBLE);
			rightText.setOnClickListener(this);
		} else {
			mAdapter = new PayOffAdapter(getActivity(), mList);
			mPayOffListView.setOnItemClickListener(this);
			bottom_layout.setVisibility(View.VISIBLE);
		}
		mAdapter.setFromDetail(true);
		mAdapter.setIsClickable(true);
		mAdapter.setIsInRepayFragment(true);
		mPayOffListView.setAdapter(mAdapter);
		mPayOffListView.updateEmptyHeaderViewWithImage();
		view.findViewById(R.id.leftBtn).setOnClickListener(this);

		((TextView) view.findViewById(R.id.middle_text)).setText(R.string.add_repay);
	}

	private void getShow(Map<String, String> params) {
		Response.Listener<PayoffList> listener = new Response.Listener<PayoffList>() {
			@Override
			public void onResponse(PayoffList arg0) {
				// A null or empty response list leaves the current items in place. isAdded skips
				// view updates once the fragment is detached, since the response can arrive late.
				if(arg0.getList()!=null && arg0.getList().size()>0 && isAdded()){
					mList.clear();
					mList.addAll(arg0.getList());
					mAdapter.notifyDataSetChanged();
					mPayOffListView.updateEmptyHeaderViewWithImage();
				}
			}
		};

		com.android.volley.Response.ErrorListener mErrorListener = new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A failed request leaves the list untouched and only switches the empty header to
				// its network-error form.
				if (isAdded())
					mPayOffListView.updateOnNetworkEmptyHeaderViewWithImage();
			}
		};
		VolleyProxy proxy = VolleyProxy.getInstance();
		String URL_INDEX_LIST = proxy.formatUrl(RequestUrl.PROJECT_DETAIL_PAYOFFS, params);
		GsonRequest addressRequest = new GsonRequest(URL_INDEX_LIST, PayoffList.class, listener, mErrorListener);
		proxy.add(addressRequest);
	}

	public void refresh(){
		Map<String,String> params = new HashMap<String, String>();
		// The project id is sent as a decimal string, which formatUrl merges into the payoffs URL.
		params.put("project_id", ""+mProject.getProject_id());
		getShow(params);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row id, not the position, is used as the mList index, so this depends on the adapter
		// returning each item's list index as its id.
		PayOff payoff = mList.get((int)arg3);
		mContext.onPayOffClicked(payoff);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			getActivity().onBackPressed();
			break;
		case R.id.rightText:
			Bundle bundle = new Bundle();
			if(mList == null){
				return;
			}
			// If the list already holds REPAY_NUM_LIMIT or more entries, a toast is shown and the
			// settings screen is not opened.
			if(mList.size() >= ConstantString.REPAY_NUM_LIMIT){
				Tools.ToastMessage(getActivity(),getString(R.string.repay_num_limit), R.mipmap.icon_cancel);
				return;
			}
			// The settings screen receives the current entry count and the project id, and is
			// started with request code 1.
			bundle.putInt("payoff_num", mList.size());
			bundle.putBoolean("isProjectDetailAddPayOff",true);
			bundle.putString("project_id", String.valueOf(mProject.getProject_id()));
			((MyBaseActivity) getActivity()).startActivityForResul(getActivity(),
					RepaySettingActivity.class, bundle,1);
			break;
		default:
			break;
		}
	}

}
