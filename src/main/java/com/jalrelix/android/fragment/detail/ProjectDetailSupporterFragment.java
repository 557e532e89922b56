/*
 * Shows a project's comments in an XListView under a supporter header, seeding the list from the
 * project passed in the arguments. onCreateView reads the "id" and "project" arguments, builds the
 * adapter and header, then turns load-more on only when the first page suggests more comments
 * exist. onLoadMore fetches the next page through Volley, using the last comment's id as a cursor,
 * appends the results and recomputes the load-more state. isLoaderEnd keeps a second request from
 * starting while one is pending, and the header's audio is stopped on pause or on request.
 */
package com.jalrelix.android.fragment.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.ProjectDetailCommentAdapter;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectDetailSupporterFragment extends Fragment implements XListView.IXListViewListener {

	ProjectDetailCommentAdapter adapter;

	ProjectDetailSupporterHeaderView mHeader;

	List<Comment> dataList;
	private XListView myListView;
	private boolean isViewCreated = false;
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * True when no comment request is pending.
	 */
	private boolean isLoaderEnd = true;
	private boolean isMy, isAll = true;

	private Project mProject;
	private int projectId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_project_detail_supporter, container, false);
		L.e("-ProjectDetailSupporterFragment--onCreateView ---- id  = " + getArguments().getInt("id"));

		findView(rootView);
		// Set before initData so updateCommentListView does not return early on the first pass.
		isViewCreated = true;
		initData();

		return rootView;
	}

	public void showCommentPop() {
		adapter.showWindow(myListView, true, projectId, 0, getActivity().getResources().getString(R.string.project_commit_tip));
	}

	public void updateCommentList(Comment comment) {
		// New comments go to the top of the list.
		dataList.add(0, comment);
		adapter.notifyDataSetChanged();
	}

	public String getName() {
		if (mProject == null)
			return "null";
		return mProject.getTitle();
	}

	private void findView(View rootView) {
		myListView = (XListView) rootView.findViewById(R.id.listView);
	}

	private void initData() {
		projectId = getArguments().getInt("id");
		mProject = (Project) getArguments().getSerializable("project");
		// Whether the current user owns the project; updateCommentListView passes it to the
		// adapter.
		isMy = SaveUtil.getIntance().isMy(mProject.getUid());

		// The project's embedded comments serve as the first page; otherwise an empty list is
		// used.
		if (mProject.getComments() != null)
			dataList = mProject.getComments().getList();
		else if (dataList == null)
			dataList = new ArrayList<Comment>();

		if (adapter == null)
			adapter = new ProjectDetailCommentAdapter((ProjectDetailActivity) getActivity(), dataList, myListView);

		if (mHeader == null) {
			mHeader = new ProjectDetailSupporterHeaderView((ProjectDetailActivity) getActivity());
		}
		// The header is added before setAdapter, which ListView required on older platform
		// versions.
		myListView.addHeaderView(mHeader);

		myListView.setAdapter(adapter);
		// Both pull modes start off; updateCommentListView may turn load-more on.
		myListView.setPullRefreshEnable(false);
		myListView.setPullLoadEnable(false);
		myListView.setXListViewListener(this);

		if (mProject != null)
			mHeader.setProject(mProject);

		updateCommentListView(mProject.getComments());
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mHeader != null) {
			mHeader.stopAudio();
		}
	};

	public void stopAudio() {
		if (mHeader != null) {
			mHeader.stopAudio();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		Map<String, String> map = new HashMap<String, String>();

		// With no comments yet, the first page is requested without a cursor and without checking
		// isLoaderEnd.
		if (dataList.size() <= 0) {
			getComment(map);
		} else {
			// A pending request blocks a second one; the spinner is simply stopped.
			if (isLoaderEnd) {
				isLoaderEnd = false;
				// The last loaded comment's id is the cursor for the next page.
				map.put("id", "" + dataList.get(dataList.size() - 1).getUser_comment_id());
				getComment(map);
			} else {
				stopXListView();
			}
		}
	}

	private void stopXListView() {
		if (myListView != null) {
			myListView.stopRefresh();
			myListView.stopLoadMore();
		}
	}

	private void getComment(final Map<String, String> map) {
		Response.Listener<Comment> onSuccess = new Response.Listener<Comment>() {

			@Override
			public void onResponse(Comment response) {
				L.i("ProjectDetail", "********* getcommentUpdate success");
				dataList.addAll(response.getList());
				updateCommentListView(response);
				// The flag is reset only after the page is appended, so no new request starts
				// mid-update.
				isLoaderEnd = true;
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				stopXListView();
				L.i("ProjectDetail", error.toString());
				isLoaderEnd = true;
			}
		};
		// project_id is added to every request, with or without a cursor.
		map.put("project_id", "" + projectId);
		String url = VolleyProxy.getInstance().formatUrl(RequestUrl.PROJECT_DETAIL_COMMENT, map);
		L.e("url===" + url);
		GsonRequest<Comment> request = new GsonRequest<Comment>(url, Comment.class, onSuccess, onError);
		VolleyProxy.getInstance().add(request);
	}

	private void updateCommentListView(Comment comment) {
		if (!isViewCreated)
			return;

		// Load-more is enabled only when total exceeds limit and the latest page came back full. For
		// example, total 25 with limit 20 enables it, and total 20 disables it.
		if (comment == null || comment.getTotal() <= comment.getLimit()
				|| comment.getList() == null || comment.getList().size() < comment.getLimit()) {
			myListView.setPullLoadEnable(false);
		} else {
			myListView.setPullLoadEnable(true);
		}
		// Ends the spinner whichever way load-more was set.
		stopXListView();
		adapter.setUid(isMy);
		adapter.notifyDataSetChanged();
	}

	public void updateViewPager(int position) {
		mHeader.selectViewPager(position);
	}
}
