/*
 * Shows project details in a swipeable pager and loads projects in batches from the detail
 * endpoint as the user reaches either end. initData reads the intent extras and calls
 * startGetData, which builds the request parameters. getShow sends the request, and its listener
 * hands each batch to DetailFragmentPagerAdapter.addCount. addCount drops ids already seen, puts
 * the batch in front for left loads or at the end otherwise, and moves the pager back onto the
 * current project. Page changes copy the selected project into fields not declared here, such as
 * myProject and project_status, refresh the footer through updateFootViewStatus and rotate the
 * three fragment references. The isGettingData flag allows only one request in flight at a time.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.BackHandledInterface;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.BaseFragment;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.bean.pull.MainList;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.detail.NewCommentActivity;
import com.jalrelix.android.fragment.detail.ProjectDetailSupporterFragment;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectDetailSupporterActivity extends ProjectDetailActivity implements View.OnClickListener,
        XListView.IXListViewListener, BackHandledInterface {

    /**
     * The same list instance is passed to the adapter in findView, so rows the adapter adds are
     * the rows onPageSelected and onPageScrollStateChanged read by index.
     */
    ArrayList<Project> mProjectDataList = new ArrayList<Project>();
    /**
     * Project ids already added to the pager, kept across every batch so a project returned by
     * both a left and a right load appears once.
     */
    ArrayList<Integer> idList = new ArrayList<>();
    DetailFragmentPagerAdapter adapter;

    //pop更多
    private LinearLayout share_layout;

    public static final int REQUEST_NEW_COMMENT = 99;

    /**
     * Set in startGetData and cleared in both response callbacks, so nowDataType still describes
     * the request whose response is arriving.
     */
    private boolean isGettingData = false;
    private long startGettingTime; // 正在获取数据的开始时间
    private int nowDataType = 1; //0：获取更新数据；1：正常第一页 2：获取更多数据
    /**
     * Last id returned by the most recent left load; 0 means no left load has finished yet, so
     * startGetData falls back to projectId.
     */
    private int leftProjectId = 0;
    /**
     * Same as leftProjectId but for loads past the last page.
     */
    private int rightProjectId = 0;
    private int uid = 0;
    private int tempPosition = -1;
    /**
     * Index in mProjectDataList of the page on screen; addCount shifts it when a batch is put in
     * front, and getItem compares against it to sort new fragments into now, next or previous.
     */
    private int currentPosition = 0;

    /**
     * References to the fragments for the current and adjacent pages; getItem assigns them and
     * onPageSelected rotates them, and only nowFragment receives comment updates and stopAudio.
     */
    private ProjectDetailSupporterFragment nowFragment = new ProjectDetailSupporterFragment();
    private ProjectDetailSupporterFragment nextFragment = new ProjectDetailSupporterFragment();
    private ProjectDetailSupporterFragment preFragment = new ProjectDetailSupporterFragment();

    /**
     * Server time from the latest response, sent back as the "time" parameter on each later
     * request.
     */
    private String time;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_project_detail_supporter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(ProjectDetailSupporterActivity.this)) {
            EventBus.getDefault().register(ProjectDetailSupporterActivity.this);
        }
        // With isMy false, updateFootViewStatus shows the support_he text for projects still in
        // progress.
        isMy = false;
        findView();
        initData();
    }

    private void findView() {
        mPager.addOnPageChangeListener(new DetailOnPageChangeListener());

        // Passing mProjectDataList itself, not a copy, is what lets addCount's additions show up
        // in the fields above.
        adapter = new DetailFragmentPagerAdapter(getSupportFragmentManager(), mProjectDataList);
        mPager.setAdapter(adapter);
    }

    private void initData() {
        projectId = getIntent().getIntExtra("id", 0);

        source = getIntent().getIntExtra("source", SOURCE_DEFAULT);
        uid = getIntent().getIntExtra("uid", 0);
        isShare = getIntent().getBooleanExtra("share", false);

        // The first load is always type "m", which sets nowDataType to 1, so a failure here closes
        // the activity.
        startGetData("m");
    }

    private void startGetData(String type) {
        // Repeated idle events at a pager edge would otherwise queue duplicate loads while a
        // response is pending.
        if (isGettingData) {
            return;
        }

        isGettingData = true;
        int project_id = 0;
        Map<String, String> map = new HashMap<String, String>();

        // Maps the type to nowDataType and picks the anchor id: "m" uses the opened project, while
        // "l" and "r" continue from the last id of that direction's previous response.
        if ("m".equals(type)) {
            nowDataType = 1;
            showDetailLoading();
            project_id = projectId;
        } else if ("l".equals(type)) { //左边加载
            nowDataType = 0;
            project_id = leftProjectId != 0 ? leftProjectId : projectId;


        } else if ("r".equals(type)) { //右边加载
            nowDataType = 2;
            project_id = rightProjectId != 0 ? rightProjectId : projectId;
        }

        map.put("project_id", String.valueOf(project_id));
        map.put("preload", "1");
        map.put("type", type);

        // The source parameter is sent only for non-default sources, which are also the only ones
        // that trigger edge loading and the own-project filter.
        if (source != SOURCE_DEFAULT) {
            map.put("source", "" + source);
        }

        if (uid != 0) map.put("uid", "" + uid);
        if (!StringUtils.isEmpty(time)) {
            map.put("time", time);
        }

        // Read from the intent on every request, so left and right loads send the same "id" value
        // as the first load.
        int projectLastId = getIntent().getIntExtra("lastid", 0);
        map.put("id", String.valueOf(projectLastId));

        getShow(map, true);
        startGettingTime = System.currentTimeMillis();
    }

    @Override
    public void toNextFragment(int type) {
        super.toNextFragment(type);
        // The slide-out animation starts after the base class has switched fragments.
        mPager.startAnimation(AnimationUtils.loadAnimation(ProjectDetailSupporterActivity.this, R.anim.slide_out_left));
    }

    @Override
    public void updateFootViewStatus() {
        // A deleted project gets a disabled grey button whatever its status; del_reason is rebuilt
        // from the delete description, with the default string when that is missing or empty.
        if (myProject.getIs_del() == PROJECT_DEL) {//已删除
            rightImg.setImageResource(R.mipmap.ico_doubt_grey);//添加感叹号图标
            middleButton.setText(getString(R.string.status_deleted));
            middleButton.setBackgroundResource(R.drawable.button_bg_grey);
            middleButton.setEnabled(false);
            del_reason = "";
            if (myProject.getExtra() != null && myProject.getExtra().getDelete_desc() != null)
                del_reason += myProject.getExtra().getDelete_desc();
            if (StringUtils.isEmpty(del_reason))
                del_reason = getString(R.string.delete_reason_default);

            // Only viewers who have not supported the project get the full deleted screen in place
            // of the list and footer; supporters still see the content.
            if (myProject.getSupportStatus() != 1) { //未支持
                LinearLayout delete_layout = (LinearLayout) findViewById(R.id.delete_layout);
                delete_layout.setVisibility(View.VISIBLE);
                myListView.setVisibility(View.GONE);
                bottom_layout.setVisibility(View.GONE);
                bottom_layout_line.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.del_text)).setText(del_reason);
                // This button is handled in onClick under leftBtn, which closes the activity.
                delete_layout.findViewById(R.id.leftBtn).setOnClickListener(this);
            }
        } else {

            // Fail and success leave the button's enabled state untouched, so it keeps whatever an
            // earlier call set; only the in-progress branch re-enables it.
            if (project_status == PROJECT_FAIL) {
                middleButton.setText(getString(R.string.status_fail));
                middleButton.setBackgroundResource(R.drawable.button_bg_grey);
            } else if (project_status == PROJECT_SUCCESS) {
                middleButton.setText(getString(R.string.status_success));
                middleButton.setBackgroundResource(R.drawable.red_button_select);
            } else if (project_status == PROJECT_DOING) {
                if (isMy)
                    middleButton.setText(getString(R.string.support_my));
                else
                    middleButton.setText(getString(R.string.support_he));
                middleButton.setBackgroundResource(R.drawable.red_button_select);
                middleButton.setEnabled(true);
            }
        }
    }

    /**
     * 获取数据
     *
     * @param map
     */
    private void getShow(Map<String, String> map, boolean refresh) {
        // Runs when a batch arrives: it clears the busy flag first so the next edge load is not
        // blocked, then merges the batch through addCount.
        Response.Listener<MainList> listener = new Response.Listener<MainList>() {

            @Override
            public void onResponse(MainList list) {
                isGettingData = false;
                adapter.addCount(list.getList());
                time = String.valueOf(list.getTime());

                // Saves the batch's last id for the direction just loaded, so the next load that
                // way continues from where this one stopped.
                if (nowDataType == 0) { //左
                    leftProjectId = list.getLastId();
                } else if (nowDataType == 2) { //右
                    rightProjectId = list.getLastId();
                }

                // When the activity was opened for sharing, the menu pops up once after the first
                // successful load, and the flag is cleared so later loads do not reopen it.
                if (isShare) {
                    initPopDetail();
                    isShare = false;
                }
                dismissDetailLoading();
            }
        };

        // Only a failed initial load ("m", nowDataType 1) closes the activity; a failed edge load
        // leaves the pages already shown in place.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isGettingData = false;
                dismissDetailLoading();
                //关闭页面
                if (nowDataType == 1)
                    finish();
            }
        };

        VolleyProxy proxy = VolleyProxy.getInstance();
        String url = proxy.formatUrl(RequestUrl.PROJECT_DETAIL_VIEW, map);
        GsonRequest request = new GsonRequest(url, MainList.class, listener, errorListener);
        proxy.add(request);
    }

    /**
     * 初始化弹出菜单
     */
    private void initPopDetail() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the view is handed to showMyPop, not attached to a
        // parent here.
        View menuView = mLayoutInflater.inflate(R.layout.pop_detail_support, null);
        initShareView(menuView);

        share_layout = (LinearLayout) menuView.findViewById(R.id.share_layout);
        //初始化控件
        layout1 = (LinearLayout) menuView.findViewById(R.id.layout_comment);
        layout2 = (LinearLayout) menuView.findViewById(R.id.layout_report);
        layout3 = (LinearLayout) menuView.findViewById(R.id.layout_copy_link);
        layout4 = (LinearLayout) menuView.findViewById(R.id.layout_contact_link);
        layout5 = (LinearLayout) menuView.findViewById(R.id.layout_answer);

        // The share row is shown in this menu, and initShareView has already wired its views.
        share_layout.setVisibility(View.VISIBLE);
        popCancel = (TextView) menuView.findViewById(R.id.pop_cancel);
        popCancel.setOnClickListener(this);

        //设置按钮监听
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
        showMyPop(menuView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img: {
                // For a deleted project the right icon shows the deletion reason instead of the
                // menu.
                if (myProject.getIs_del() == PROJECT_DEL)
                    showTipDialog(del_reason);
                else
                    initPopDetail();
                break;
            }
            case R.id.layout_comment: {
                //评论，判断是否登陆
                if (!SaveUtil.getIntance().isLogin())
                    super.toLogin(MainActivity.REQUEST_COMMENT, myProject.getProject_id());
                else
                    detailComment();
                dismissMyPop();
                break;
            }
            case R.id.layout_copy_link: {
                // Copies the current project's share url and confirms with a tips dialog.
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(myProject.getShare_url());
                CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.copy_sucess), R.mipmap.icon_succeed);
                dismissMyPop();
                break;
            }
            case R.id.layout_contact_link:
                toContactInfo(); //联系我们
                dismissMyPop();
                break;
            case R.id.layout_answer:
                //帮助
                Bundle bundle = new Bundle();
                bundle.putString("url", RequestUrl.SUPPORTER_HELPER_H5); //支持帮助页H5地址
                bundle.putString("title", getString(R.string.fundraising_answer));
                MyActivityManager.getMyActivityManager().startActivity(this, WebViewActivity.class, bundle);
                dismissMyPop();
                break;
            // Report only closes the menu; no other action is taken.
            case R.id.layout_report:
                dismissMyPop();
                break;
            // The back button on the deleted-project screen set up in updateFootViewStatus.
            case R.id.leftBtn:
                finish();
                break;
            // Any other id, including views set up by the base activity, goes to the parent
            // handler.
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A comment posted through NewCommentActivity is passed to the fragment on screen so it
        // can add the comment to its list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_NEW_COMMENT) {
            Serializable serializable = data.getSerializableExtra("comment");
            nowFragment.updateCommentList((Comment) serializable);
        }

        // Passes the "num" extra, defaulting to 0, to the current fragment's updateViewPager.
        if (requestCode == 10009 && data != null) {
                nowFragment.updateViewPager(data.getIntExtra("num",0));
        }
    }

    @Override
    public void detailComment() {
        // On the main detail page the fragment shows its own comment popup; otherwise the separate
        // comment screen opens, and its result comes back through onActivityResult under
        // REQUEST_NEW_COMMENT.
        if (isInMainFragment) {
            nowFragment.showCommentPop();
        } else {
            //跳转发评论页面
            Intent intent = new Intent(this, NewCommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", myProject.getProject_id());
            bundle.putString("project_title", myProject.getBrief_title());
            intent.putExtras(bundle);
            MyActivityManager.getMyActivityManager().startActivityForResult(this, intent, REQUEST_NEW_COMMENT, false);

            // The more-menu may still be open when the comment screen starts, so it is closed
            // here.
            if (myPopupWindow != null && myPopupWindow.isShowing()) {
                myPopupWindow.dismiss();
            }
        }
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
    }

    @Override
    public void onBackPressed() {
        // After the base handling, a back press from a sub-page animates the pager back in and
        // marks the main page as current once the back stack is empty, then pops the back stack.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        if (!isInMainFragment) {
            mPager.startAnimation(AnimationUtils.loadAnimation(ProjectDetailSupporterActivity.this, R.anim.slide_in_left));
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                isInMainFragment = true;
        }
        getSupportFragmentManager().popBackStack();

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
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, which was also guarded by isRegistered.
        if (EventBus.getDefault().isRegistered(ProjectDetailSupporterActivity.this)) {
            EventBus.getDefault().unregister(ProjectDetailSupporterActivity.this);
        }
    }

    class DetailOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Edge loading runs only for non-default sources, once scrolling stops. The last page
            // is checked first, so with a single page (size 1, position 0) only a right load
            // starts.
            if (state == ViewPager.SCROLL_STATE_IDLE && source != SOURCE_DEFAULT) {//滑动结束
                if (currentPosition == mProjectDataList.size() - 1) {
                    startGetData("r");
                } else if (currentPosition == 0) {
                    startGetData("l");
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Copies the selected project into the shared fields that updateFootViewStatus and the
            // click handlers read.
            myProject = mProjectDataList.get(position);
            projectId = myProject.getProject_id();
            project_status = myProject.getStatus();
            content_status = myProject.getContent_status();
            isSupporterVisible = myProject.getSupporter_visible() == 1;
            // Audio stops on the outgoing fragment before the references rotate, because
            // nowFragment still points at it here.
            nowFragment.stopAudio();
            // Moving forward (for example from 2 to 3) makes the old current fragment the previous
            // one and the next one current; moving back does the reverse. Re-selecting the same
            // position changes nothing.
            if (currentPosition != position) {
                if (currentPosition < position) {
                    preFragment = nowFragment;
                    nowFragment = nextFragment;
                } else {
                    nextFragment = nowFragment;
                    nowFragment = preFragment;
                }
            }
            currentPosition = position;
            updateFootViewStatus();
        }
    }

    class DetailFragmentPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<Project> mProjectList;

        public DetailFragmentPagerAdapter(FragmentManager fm, ArrayList<Project> mList) {
            super(fm);
            this.mProjectList = mList;
        }

        //刷新数据
        public void addCount(List<Project> list) {
            // Builds the batch to add, skipping ids already in idList and, for non-default
            // sources, projects owned by the logged-in user.
            List<Project> tempList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Project project = list.get(i);
                if (!idList.contains(project.getProject_id())) {
                    if (source != SOURCE_DEFAULT && SaveUtil.getIntance().isMy(project.getUid()))
                        continue;
                    idList.add(project.getProject_id());
                    tempList.add(project);
                }
            }

            // Looks for the opened project in the new batch; currentPosition becomes its index
            // within the batch, which matches the list index on the first load because the list
            // starts empty.
            for (int i = 0; i < tempList.size(); i++) { // 定位当前项目
                Project project = tempList.get(i);
                if (projectId == project.getProject_id()) {
                    currentPosition = i;
                    myProject = project;
                }
            }

            // If the opened project was filtered out or missing, the first project of the batch is
            // used instead.
            if (myProject == null && tempList.size() > 0) {
                currentPosition = 0;
                myProject = tempList.get(0);
            }

            // Rows put in front shift every index, so currentPosition moves by the batch size to
            // stay on the same project: at 0 with 5 new rows it becomes 5.
            if (nowDataType == 0) {//左边滑动
                mProjectList.addAll(0, tempList);
                currentPosition += tempList.size();
            } else {
                mProjectList.addAll(tempList);
                // Only the first load fills the shared project fields, the footer and the bottom
                // bar; edge loads leave them to onPageSelected.
                if (nowDataType == 1 && myProject != null) { //只刷新正常第一页，
                    projectId = myProject.getProject_id();
                    project_status = myProject.getStatus();
                    content_status = myProject.getContent_status();
                    isSupporterVisible = myProject.getSupporter_visible() == 1;
                    updateFootViewStatus();
                    bottom_layout.setVisibility(View.VISIBLE);
                    bottom_layout_line.setVisibility(View.VISIBLE);
                }
            }

            // Notifying first and then moving to currentPosition without animation keeps the
            // visible project steady after rows are put in front.
            notifyDataSetChanged();//数据改变通知
            mPager.setCurrentItem(currentPosition, false);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call makes a new fragment and files it as current, next or previous by
            // comparing position with currentPosition.
            ProjectDetailSupporterFragment fragment = new ProjectDetailSupporterFragment();
            if (currentPosition == position) {
                nowFragment = fragment;
            } else if (currentPosition < position) {
                nextFragment = fragment;
            } else {
                preFragment = fragment;
            }

            Bundle bundle = new Bundle();
            // The fragment receives the project id and the Project object from the shared list at
            // this position.
            bundle.putInt("id", mProjectList.get(position).getProject_id());
            bundle.putSerializable("project", mProjectList.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mProjectList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate its fragments after each
            // notifyDataSetChanged, which is needed because rows put in front change the index of
            // every existing page.
            return POSITION_NONE;
        }
    }
}
