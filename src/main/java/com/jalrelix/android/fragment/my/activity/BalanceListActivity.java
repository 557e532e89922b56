/*
 * Shows the account's balance records as a paged XListView backed by dataList and a
 * BalanceAdapter. onCreate binds the views and requests the first page without a page parameter.
 * onRefresh resets to page 1 and raises isRefreshing so that the next result replaces the list,
 * while onLoadMore advances currentPage and sends it as "page". The success callback works out
 * totalPage, switches load-more on or off and appends rows, and the error callback steps the page
 * counter back.
 */
package com.jalrelix.android.fragment.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.BalanceAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.BlanceItem;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalanceListActivity extends MyBaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView myListView;

	private boolean isFirst = true;

	/**
	 * currentPage is the 1-based page most recently requested; totalPage is rewritten only by
	 * responses whose limit is zero or below.
	 */
	private int currentPage = 1;
	private int totalPage = 1;

	/**
	 * Raised by onRefresh and lowered by the next callback; while it is set, further refreshes are
	 * ignored, load-more is cancelled and the arriving result clears dataList first.
	 */
	private boolean isRefreshing = false;
	private BalanceAdapter adapter;
	List<BlanceItem> dataList;
	/**
	 * Most recent successful response; while it is null, onLoadMore repeats the unpaged first
	 * request instead of counting pages.
	 */
	private BlanceItem data;

	private String emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		setView();

		HashMap<String, String> params = new HashMap<String, String>();
		// Load-more stays disabled until a response shows there is more than one page.
		myListView.setPullLoadEnable(false);
		myListView.startAutoRefresh(false);

		getData(params);
	}

	private void findView() {
		myListView = (XListView) findViewById(R.id.listView);
	}

	private void setView() {
		if (StringUtils.isEmpty(emptyText)) {
			emptyText = getString(R.string.transaction_no_data);
		}
		if (dataList == null) {
			dataList = new ArrayList<BlanceItem>();
		}
		myListView.setPullRefreshEnable(true);
		myListView.setXListViewListener(this);
		myListView.setOnItemClickListener(this);

		adapter = new BalanceAdapter(this, dataList);
		myListView.setAdapter(adapter);

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		opinionBtn.setOnClickListener(this);
		middleText.setText(getString(R.string.balance_list));
	}

	/**
	 * 获取数据
	 */
	public void getData(Map<String, String> params) {
		VolleyProxy proxy = VolleyProxy.getInstance();
		Response.Listener<BlanceItem> listener = new Response.Listener<BlanceItem>() {
			@Override
			public void onResponse(BlanceItem response) {
				if (isDetory) {
					return;
				}
				int total = response.getTotal();
				if (response.getLimit() <= 0) {
					// Ceiling division at ten rows per page: a total of 25 gives 25 / 10 + 1 = 3
					// pages and 30 gives 3. A total of 0 gives 0, which disables load-more because
					// currentPage 1 is already at or past it.
					totalPage = total % 10 == 0 ? total / 10 : total / 10 + 1;
					if (totalPage > 1) {
						myListView.setPullLoadEnable(true);// 设置可以上拉加载
					}
					if (currentPage >= totalPage) {
						myListView.setPullLoadEnable(false);// 到最后一页了
					}

					L.i(totalPage + "=totalPage");
				}
				stopXListView();

				data = response;
				// A refresh result replaces the rows rather than being appended, so page 1 is not
				// listed twice.
				if (dataList != null && isRefreshing) {
					dataList.clear();
					isRefreshing = false;
				}

				dataList.addAll(response.getList());
				adapter.notifyDataSetChanged();

				myListView.setEmptyString(emptyText);
				myListView.updateEmptyHeaderViewWithImage();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure a refresh empties the list, while a failed later page steps
				// currentPage back so that the next load-more asks for the same page again.
				if (dataList != null && isRefreshing) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					isRefreshing = false;
				} else if (currentPage > 1) {
					currentPage--;
				}
				stopXListView();
				myListView.updateOnNetworkEmptyHeaderViewWithImage();
			}
		};
		GsonRequest<BlanceItem> jsonObjRequest = new GsonRequest<BlanceItem>(
				proxy.formatUrl(RequestUrl.ACCOUNT_BALANCE, params),
				BlanceItem.class, listener, errorListener);
		proxy.add(jsonObjRequest);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void onRefresh() {
		if (isRefreshing) {
			return;
		}
		isRefreshing = true;
		Map<String, String> params = new HashMap<String, String>();

		currentPage = 1;
		getData(params);
	}

	@Override
	public void onLoadMore() {
		Map<String, String> params = new HashMap<String, String>();

		if (data == null) {
			getData(params);
			return;
		}
		if (isRefreshing) {
			myListView.stopLoadMore();
			return;
		}

		currentPage = currentPage + 1;
		if (currentPage <= totalPage) {
			params.put("page", "" + currentPage);
			getData(params);
			return;
		}

		stopXListView();
	}

	private void stopXListView() {
		myListView.stopRefresh();
		myListView.stopLoadMore();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (id < 0) {
			return;
		}
		// The row id is used as the index into dataList, so this relies on the adapter reporting
		// positions as ids; negative ids, such as the -1 a ListView gives header and footer rows,
		// are skipped above.
		BlanceItem c = dataList.get((int) id);
		Bundle bundle = new Bundle();
		bundle.putInt("id", c.getTrade_log_id());
		startActivity(this, BalanceDetailActivity.class, bundle);
	}

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_person_dynamic;
	}

}
