/*
 * Shows a project's supporters in an XListView, with pull-to-refresh on and pull-to-load off. The
 * project id comes from the "id" extra. refresh sends project_id and a limit of 20 with no page,
 * while onLoadMore advances currentPage and asks for that page only while it does not pass
 * totalPage. Every request goes through getData, and dataList is the list shared with the adapter.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.view.View;

import com.jalrelix.android.R;
import com.jalrelix.android.adapter.SupportAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Support;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支持者
 */
public class SupportActivity extends MyBaseActivity implements View.OnClickListener,
    XListView.IXListViewListener {

  private XListView myListView;
  private SupportAdapter adapter;
  private boolean isFirst = true;
  /**
   * Created in setView only when still null, then handed to SupportAdapter, so the adapter and
   * this activity hold the same list.
   */
  List<Support> dataList;
  private int currentPage = 1;

  private int projectId = 0;
  private Support data;
  /**
   * Request parameter keys: sceneId is the "project_id" key and time is the "page" key.
   */
  private final String sceneId = "project_id";
  private final String time = "page";
  private int totalPage = 1;
  private boolean isRefreshing = false;

  @Override protected int setLayoutId() {
    return R.layout.fragment_person_dynamic;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    findView();
    setView();
    // Read before refresh so the first request carries the id; it is 0 when the extra is missing.
    projectId = getIntent().getIntExtra("id", 0);
    myListView.startAutoRefresh(false);
    refresh();
    middleText.setText(getString(R.string.support_people));
  }

  private void refresh() {
    Map<String, String> params = new HashMap<>();
    params.put(sceneId, projectId + "");
    params.put("limit", "20");
    getData(params);
  }

  /**
   * 查找控件
   ***/
  private void findView() {
    myListView = (XListView) findViewById(R.id.listView);
  }

  /**
   * 设置view
   **/
  private void setView() {

    if (dataList == null) {
      dataList = new ArrayList<>();
    }
    myListView.setPullLoadEnable(false);
    myListView.setPullRefreshEnable(true);
    myListView.setXListViewListener(this);
    adapter = new SupportAdapter(this, dataList);
    myListView.setAdapter(adapter);

    leftBtn.setVisibility(View.VISIBLE);
  }

  @Override public void onRefresh() {
    // Ignores a pull while a refresh is in progress. The flag is cleared once the refresh request
    // has been issued, and in onLoadMore.
    if (isRefreshing)
      return;
    isRefreshing = true;
    refresh();
    // Resetting to 1 makes the next onLoadMore ask for page 2.
    currentPage = 1;
    isRefreshing = false;
  }

  @Override public void onLoadMore() {

    Map<String, String> params = new HashMap<>();
    params.put(sceneId, projectId + "");

    if (dataList == null) {
      getData(params);
    } else {
      // Example: currentPage 1 and totalPage 1 become 2 > 1, so no request is sent and the list
      // indicators are simply stopped.
      currentPage++;
      L.i("currentPage=" + currentPage + "   totalPage=" + totalPage);

      if (currentPage <= totalPage) {
        isRefreshing = false;
        params.put(time, currentPage + "");
        params.put("limit", "20");
        getData(params);
      } else {
        stopXListView();
      }
    }
  }

  /**
   * Both indicators are stopped because either gesture may have started the pending state.
   */
  private void stopXListView() {
    myListView.stopRefresh();
    myListView.stopLoadMore();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onPause() {
    super.onPause();
  }

  public void getData(Map<String, String> params) {
  }

}
