/*
 * Shows a project's supporter list in an XListView, fetched from the server through Volley
 * GsonRequests, with a name search header and a bottom-dialog sort picker. onCreateView reads the
 * arguments in setView, then a delayed Handler message runs the first refresh and only afterwards
 * attaches the search TextWatcher. Refresh, sorting and paging go through getData, while typed
 * text goes through search and searchData, and both write into the shared dataList behind
 * SupportAdapter. The isRefreshing and isSearching flags block overlapping requests and tell each
 * response handler whether to clear the list before appending. A one-time notify request follows
 * the first refresh when the "setNotify" argument is set.
 */
package com.jalrelix.android.fragment.detail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.SupportAdapter;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.bean.pull.Support;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.jalrelix.android.view.CommonEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * XListView pull-to-refresh and load-more callbacks arrive in onRefresh and onLoadMore, and clicks
 * from the back, sort and search buttons and the sort popup items all arrive in onClick.
 */
public class ProjectSupporterFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener {
	
	private XListView myListView;
	private final String time = "page";
	
	private SupportAdapter adapter;
	private boolean isFirst = true;
	/**
	 * Page of the last requested page; onRefresh, afterTextChanged and getSortData reset it to 1,
	 * and onLoadMore increments it.
	 */
	private int currentPage = 1;
	/**
	 * Recomputed from total and limit in every getData response.
	 */
	private int totalPage = 1;
	private int projectId = 0;
	/**
	 * True while a first-page request is pending; its response clears dataList before adding and
	 * resets the flag, so load-more responses, which run with it false, append instead.
	 */
	private boolean isRefreshing = false;
	/**
	 * Same role as isRefreshing, but for a pending search request.
	 */
	private boolean isSearching = false;
	/**
	 * False only while a load-more request is pending; both getData callbacks set it back to true.
	 */
	private boolean isLoadMoreEnd = true; // 下次加载是否可用
	List<Support> dataList;
	/**
	 * Id returned by the last response, sent back as "id" with the next page request.
	 */
	private int id = 0; // 用来加载更多的操作
	/**
	 * Sent as "sort" unless it is -1, and compared with the ConstantString sort constants to
	 * highlight the popup entry.
	 */
	private int sortType = 0;
	private CommonEditText name_edit;
	private Button searchButton;
	
	private View bottom_layout;
	private RelativeLayout header_layout;
	private Project mProject;
	/**
	 * True when the arguments carry no project or when SaveUtil.isMy accepts the project's uid; it
	 * hides the bottom layout and makes getData add the search header.
	 */
	private boolean isMy = false;
	/**
	 * Set from the "setNotify" argument and cleared once the notify request finishes either way.
	 */
	private boolean isNeedNotify = false;
	// 排序
	private ImageButton rightBtn;
	private BottomDialog myPopupWindow;
	TextView timeView, moneyView,repayView;
	View repayViewLine;
	/**
	 * Set to true only in getData, for isMy and a non-empty payoff list; it controls whether the
	 * repay sort entry is shown.
	 */
	private boolean isShowRepaySort = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layout = R.layout.fragment_supporter;
		View contentView = inflater.inflate(layout, container, false);
		// findView must run first, because setView uses myListView and name_edit.
		findView(contentView);
		setView();
		// isMy is only known after setView has read the arguments.
		if(isMy){
			bottom_layout.setVisibility(View.GONE);
			myListView.setEmptyString(getString(R.string.no_supporter_sponsor));
		}else{
			bottom_layout.setVisibility(View.VISIBLE);
			myListView.setEmptyString(getString(R.string.no_supporter_support));
		}
		isNeedNotify = getArguments().getBoolean("setNotify");
		myListView.startAutoRefresh(false);
		// After 350 ms the handler starts the first request while the list already shows its
		// refresh indicator.
		handler.sendEmptyMessageDelayed(1, 350);
		return contentView;
	}

	/**
	 * The watcher is attached only here, so the setText("") in setView does not fire
	 * afterTextChanged and start an extra refresh.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			refresh();
			name_edit.addTextChangedListener(textWatcher);
		};
	};

	private void refresh() {
		// projectId stays 0 when the arguments carry no "id", so nothing is ever requested.
		if (isRefreshing || projectId == 0) {
			return;
		}
		isRefreshing = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("project_id", "" + projectId);
		// "id" 0 and no "page" ask for the first page.
		map.put("id", "0");
        getData(map);
		// Turns pull refresh back on, since search disables it.
		myListView.setPullRefreshEnable(true);
		if (isNeedNotify) {
			setNotify();
		}
	}

	private void setNotify() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		map.put("project_id", "" + projectId);
		setNotify(map);
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 搜索按钮状态
			if (s.length() > 0) {
				name_edit.setClearDrawableStatus(true);
				searchButton.setText(R.string.cancel_text);
			} else {
				name_edit.setClearDrawableStatus(false);
				searchButton.setText(R.string.search);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Empty text reloads the full list; currentPage is reset right after the call because the
		// response arrives asynchronously.
		public void afterTextChanged(Editable s) {
			// 根据搜索框内容变化搜索
			if (StringUtils.isEmpty(s.toString())) {
				refresh();
				currentPage = 1;
			} else {
				search(s.toString());
			}
		}
	};

	/**
	 * 搜索
	 */
	private void search(String search_string) {
		// Only one search is in flight at a time; text typed while it is pending is searched when
		// that response arrives.
		if (isSearching) {
			return;
		}
		isSearching = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("project_id", "" + projectId);
        map.put("uname", search_string);
        searchData(map);
        // Search results come in one batch, so pull refresh stays off until refresh or getSortData
        // enables it again.
        myListView.setPullRefreshEnable(false);
	}

	/**
	 * Returns true when the text changed while this query was pending; it then frees the search
	 * slot and, if text remains, searches for it. Example: "a" is sent, the user types "ab", and
	 * that search is skipped by the isSearching guard; when the "a" response arrives it is dropped
	 * and "ab" is searched.
	 */
	private boolean isStaleSearch(String query) {
		String current = name_edit.getText().toString();
		if (current.equals(query)) {
			return false;
		}
		isSearching = false;
		if (!StringUtils.isEmpty(current)) {
			search(current);
		}
		return true;
	}

	public void clearData() {
		// Empties the list without notifying the adapter.
		if (dataList != null) {
			dataList.clear();
		}
	}

	// 排序
	public void getSortData(int sortType) {
		this.sortType = sortType;
		// Set before setText("") so that the afterTextChanged refresh returns early and only the
		// request below is sent with the new sortType.
		isRefreshing = true;
		name_edit.setText("");
		name_edit.clearFocus();
		myListView.setPullRefreshEnable(true);
		dismissWindow();
		if (adapter != null && adapter.getCount()>0) {
			// Scrolls back to the top only when there are rows.
			myListView.setSelection(0);
		}
		currentPage = 1;
		myListView.startAutoRefresh(false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("project_id", "" + projectId);
		map.put("id", "0");
        getData(map);
	}

	private void findView(View inflater) {
		myListView =  (XListView) inflater.findViewById(R.id.listView);
		bottom_layout =  inflater.findViewById(R.id.bottom_layout);
		// Inflated without a parent; getData adds it as a list header only when isMy.
		header_layout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate( R.layout.support_search_header, null);
		name_edit = (CommonEditText) header_layout.findViewById(R.id.name_edit);
		searchButton = (Button) header_layout.findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);
		inflater.findViewById(R.id.leftBtn).setOnClickListener(this);
		((TextView)inflater.findViewById(R.id.middle_text)).setText(R.string.support_people);
		// 排序
		rightBtn = (ImageButton) inflater.findViewById(R.id.rightBtn);
		int rightBtnImage = R.drawable.ico_sort_select;
		rightBtn.setImageResource(rightBtnImage);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.search_button:
			// With text present the button acts as cancel: clearing the text makes the watcher
			// reload the full list, while empty text shows a toast.
			if (StringUtils.isEmpty(name_edit.getText().toString())) {
				Tools.ToastMessage(getActivity(), "没有输入搜索内容",
						R.mipmap.icon_cancel);
			} else {
				name_edit.setText("");
				Tools.hideInput(getActivity(), name_edit);
				name_edit.clearFocus();
			}
			break;
		case R.id.leftBtn:// 返回
			Tools.hideInput(getActivity(), name_edit);
			getActivity().onBackPressed();
			break;
		case R.id.rightBtn: // 排序
			showWindow();
			Tools.hideInput(getActivity(), name_edit);
			break;
		case R.id.support_sort_time:
			// The three popup entries pass sortType 0, 1 and 2.
			getSortData(0);
			break;
		case R.id.support_sort_money:
			getSortData(1);
			break;
		case R.id.support_sort_repay:
			getSortData(2);
			break;
		case R.id.cancel_text:// 取消
			dismissWindow();
			break;
		default:
			break;
		}
	}

	private void dismissWindow() {
		if (myPopupWindow != null && myPopupWindow.isShowing()) {
			myPopupWindow.dismiss();
		}
	}

	// 排序选择
	public void showWindow() {
		// The popup is built once; later calls only restyle it so the highlight and the repay
		// entry follow the current state.
		if (myPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.pop_support_sort, null);
			 timeView = (TextView) view.findViewById(R.id.support_sort_time);
			 moneyView = (TextView) view.findViewById(R.id.support_sort_money);
			 repayView = (TextView) view.findViewById(R.id.support_sort_repay);
			 repayViewLine = view.findViewById(R.id.support_sort_repay_line);
			TextView cancelView = (TextView) view.findViewById(R.id.cancel_text);
			updateSortView();
			cancelView.setOnClickListener(this);
			timeView.setOnClickListener(this);
			moneyView.setOnClickListener(this);
			repayView.setOnClickListener(this);
			myPopupWindow = new BottomDialog(getActivity());
			myPopupWindow.setContentView(view);
		} else {
			updateSortView();
		}
		myPopupWindow.show();
	}

	private void updateSortView(){
		// The popup views do not exist until showWindow first builds them.
		if (timeView == null)return;
		moneyView
		.setTextColor(getResources().getColor(R.color.text_middle_color));
		 timeView
				.setTextColor(getResources().getColor(R.color.text_middle_color));
		 repayView
					.setTextColor(getResources().getColor(R.color.text_middle_color));
		 // The repay entry and its divider line are shown or hidden together.
		 if (isShowRepaySort) {
			 	repayView.setVisibility(View.VISIBLE);
			 	repayViewLine.setVisibility(View.VISIBLE);
		 }else{
			 	repayView.setVisibility(View.GONE);
			 	repayViewLine.setVisibility(View.GONE);
		 }
		 
		 // All three entries were reset above, so only the one matching sortType stays
		 // highlighted; any other value highlights none.
		 if (sortType == ConstantString.SUPPORT_SORT_TIME) {
			 timeView.setTextColor(getResources().getColor(
				 R.color.time_color)); // 时间
		 } else if (sortType == ConstantString.SUPPORT_SORT_MONEY) {
			 moneyView.setTextColor(getResources().getColor(
				 R.color.time_color)); // 金额
		 } else if (sortType == ConstantString.SUPPORT_SORT_REPAY) {
			 repayView.setTextColor(getResources().getColor(
				 R.color.time_color)); // 回报
		 }
	}
	private void setView() {
		sortType = getArguments().getInt("sort_type", 0);
		projectId = getArguments().getInt("id", 0);
		mProject = (Project) getArguments().getSerializable("project");
		if (mProject == null) {
			isMy = true;
		}else{
			isMy =SaveUtil.getIntance().isMy(mProject.getUid());
		}
		if (dataList == null) {
			dataList = new ArrayList<Support>();
		}
		myListView.setEmptyImageId(R.mipmap.default_no_data);
		// Load more stays off until a response reports more than one page.
		myListView.setPullLoadEnable(false);
		myListView.setPullRefreshEnable(true);
		myListView.setXListViewListener(this);
		myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// A touch scroll hides the keyboard and takes focus off the search field.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					name_edit.clearFocus();
					Tools.hideInput(getActivity(), name_edit);
				}
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		// The cast requires the fragment to be hosted in ProjectDetailActivity, or it throws
		// ClassCastException.
		adapter = new SupportAdapter((ProjectDetailActivity) getActivity(),
				dataList);
		myListView.setAdapter(adapter);
		 name_edit.setText("");
		 name_edit.clearFocus();
		currentPage = 1;
	}

	
	/**
	 * 获取支持者列表数据
	 */
	public void getData(Map<String, String> map) {
		Response.Listener<Support> listener = new Response.Listener<Support>() {
			@Override
			public void onResponse(Support response) {
				// Responses that arrive after the fragment is detached are ignored so no views or
				// resources are touched.
				if (!isAdded()) {
					return;
				}
				id = response.getId();
				isLoadMoreEnd = true;
				// Only first-page and sort responses replace the list; load-more responses append.
				if (dataList != null && isRefreshing) {
					dataList.clear();
					isRefreshing = false;
				}
				dataList.addAll(response.getList());
				// 设置总页数
				int total = response.getTotal();
				int limit = response.getLimit();
				// Rounds up: total 25 and limit 10 give 2 with remainder 5, so 3 pages.
				totalPage = (total % limit) == 0 ? (total / limit)
						: (total / limit) + 1;
				if (totalPage > 1) {
                  myListView.setPullLoadEnable(true);                   
				}
				// Example: with totalPage 3, load more stays on for pages 1 and 2 and turns off
				// once currentPage is 3.
				if (currentPage >= totalPage) {
					myListView.setPullLoadEnable(false);
				}
				if (isMy) {
					// Removing first keeps repeated refreshes from adding the header twice.
					myListView.removeHeaderView(header_layout);
					myListView.addHeaderView(header_layout);
					myListView.setEmptyString(getString(R.string.no_supporter_sponsor));
					if (response.getPayoffList() != null && response.getPayoffList().size()>0) {
						adapter.setRepayList(response.getPayoffList());
						adapter.setIsNewSupportView(true);
						isShowRepaySort = true;
					}
				}else{
					isShowRepaySort = false;
				}
				adapter.setVisibleId(-1);
				adapter.notifyDataSetChanged();
				myListView.updateEmptyHeaderViewWithImage();
				stopXListView(); // 停止刷新或加载
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				isLoadMoreEnd = true;
				// Undoes the increment from onLoadMore so the same page is asked for again next
				// time.
				if (currentPage > 1) {
					currentPage--;
				}
				if (dataList != null && isRefreshing) {
					dataList.clear();
					isRefreshing = false;
				}
				myListView.updateOnNetworkEmptyHeaderViewWithImage();
				stopXListView(); // 停止刷新或加载
			}
		};
		VolleyProxy volleyProxy = VolleyProxy.getInstance();
		if (sortType != -1) {
			map.put("sort", String.valueOf(sortType));
		}
		String url = volleyProxy.formatUrl(RequestUrl.PROJECT_DETAIL_SUPPORT,map);
		GsonRequest gsonRequest = new GsonRequest(url,Support.class, listener,errorListener);
		volleyProxy.add(gsonRequest);
	}

	/**
	 * 搜索列表数据
	 */
	public void searchData(Map<String, String> map) {
		// Kept so the response can be compared with the text in the field when it arrives.
		final String query = map.get("uname");
		Response.Listener<Support> listener = new Response.Listener<Support>() {
			@Override
			public void onResponse(Support response) {
				if (!isAdded()) {
					return;
				}
				if (isStaleSearch(query)) {
					return;
				}
				id = response.getId();
				if (dataList != null && isSearching) {
					dataList.clear();
					isSearching = false;
				}
				dataList.addAll(response.getList());
				// Search results are not paged.
				myListView.setPullLoadEnable(false);
				adapter.setVisibleId(-1);
				adapter.notifyDataSetChanged();
				myListView.setEmptyString(getActivity().getString(R.string.search_none));
				myListView.updateEmptyHeaderViewWithImage();
				stopXListView(); // 停止刷新或加载
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				if (isStaleSearch(query)) {
					return;
				}
				// After a failed search the list is emptied and the "no results" message is shown.
				if (dataList != null && isSearching) {
					dataList.clear();
					isSearching = false;
				}
				adapter.notifyDataSetChanged();
				myListView.setEmptyString(getActivity().getString(R.string.search_none));
				myListView.updateEmptyHeaderViewWithImage();
				stopXListView(); // 停止刷新或加载
			}
		};
		VolleyProxy volleyProxy = VolleyProxy.getInstance();
		String url = volleyProxy.formatUrl(RequestUrl.PROJECT_DETAIL_SUPPORT_SEARCH,map);
		GsonRequest gsonRequest = new GsonRequest(url,Support.class, listener,errorListener);
		volleyProxy.add(gsonRequest);
	}

	@Override
	public void onRefresh() {
		// A first-page request is already pending, so the pull gesture adds none.
		if (isRefreshing) {
			return;
		}
		refresh();
		currentPage = 1;
	}

	@Override
	public void onLoadMore() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("project_id", "" + projectId);
		// With no rows the first page is fetched again without id or page; isRefreshing is not
		// set, so the rows are appended to the empty list.
		if (dataList == null || dataList.size() == 0)
			getData(map);
		else {
			// While a page request is pending further pulls do nothing and the indicator keeps
			// running until that response stops it.
			if (isLoadMoreEnd) { // 是否可加载更多
				currentPage++;
				L.i("currentPage="+currentPage+"   totalPage="+totalPage);
				// Example: with totalPage 2 and currentPage 2 the counter becomes 3, and only the
				// indicators are stopped; onRefresh resets it to 1.
				if (currentPage <= totalPage) {
					isRefreshing = false;
					isLoadMoreEnd = false;
					map.put("id", "" + id);
					map.put("page", String.valueOf(currentPage));
					getData(map);
				} else {
					stopXListView();// 不需刷新
				}
			}
		}
	}

	/**
	 * Stops both indicators whichever of them is running.
	 */
	private void stopXListView() {
		myListView.stopRefresh();
		myListView.stopLoadMore();
	}
	
	public void setNotify(Map<String, String> map) {
		Response.Listener<com.jalrelix.android.bean.pull.Message> listener = new Response.Listener<com.jalrelix.android.bean.pull.Message>() {
			@Override
			public void onResponse(com.jalrelix.android.bean.pull.Message response) {
				// The response body is not read; clearing the flag keeps later refreshes from
				// sending the notify request again.
				isNeedNotify = false;
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isNeedNotify = false;
			}
		};
		VolleyProxy volleyProxy = VolleyProxy.getInstance();
		String url = volleyProxy.formatUrl(RequestUrl.PROJECT_DETAIL_NOTIFY,
				map);
		GsonRequest gsonRequest = new GsonRequest(url,
				com.jalrelix.android.bean.pull.Message.class, listener, errorListener);
		volleyProxy.add(gsonRequest);
	}
}
