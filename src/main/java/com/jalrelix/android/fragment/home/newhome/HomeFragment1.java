/*
 * Builds the home screen: a looping banner carousel on top, a tab strip of scene list pages below
 * it inside a scrollable layout, and a swipe-to-refresh wrapper around both. On the first
 * onCreateView after onCreate it builds banners from cached JSON, builds one ListFragment per
 * cached scene, and requests fresh banners; a changed response is cached and the carousel rebuilt.
 * The scroll position fades the title bar in and decides whether pull-to-refresh is allowed, and
 * scrollFlag carries that decision to the touch listeners. A refresh is passed to the ListFragment
 * at currentsceneIndex, and EventBus delivers login events between onCreate and onDestroy.
 */
package com.jalrelix.android.fragment.home.newhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.base.BaseFragment;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.HomeBannerBean;
import com.jalrelix.android.bean.pull.Scene;
import com.jalrelix.android.fragment.home.activity.CrowdFundTargetActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.LoginEvent;
import com.jalrelix.android.util.eventbus.event.ProjectUpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment1 extends BaseFragment implements View.OnClickListener {
    ViewPager view_pager;
    private SwipeRefreshLayout mPtrFrame;

    private ScrollableLayout mScrollLayout;


    /**
     * Pager for the scene pages; its positions match the indexes of fragmentList and sceneList.
     */
    private homeViewPager fragmentViewPage;


    private Context mContext;
    /**
     * Filled in initData with one page per scene, in sceneList order, so the same index picks a
     * scene and its page.
     */
    private List<ListFragment> fragmentList = new ArrayList<ListFragment>();
    private List<Scene> sceneList = new ArrayList<Scene>();

    /**
     * Position of the selected scene page, updated in onPageSelected and used to choose which page
     * handles a refresh.
     */
    private int currentsceneIndex = 0;
    /**
     * Set to true in onCreate and cleared by the first onCreateView, so later view creations on
     * the same instance skip initialization.
     */
    private boolean isFirst = true;
    MyFragmentPagerAdapter myFrageStatePagerAdapter;
    private PagerSlidingTabStrip pagerSlidingTabStrip;

    private ImageView fh_iv_message;
    private RelativeLayout fh_rl_message;

    private LinearLayout fh_iv_add_layout;
    private ImageView addImg;
    private ImageView titleAddImg;
    private LinearLayout fh_ll_message;

    private TextView titleText;
    private RelativeLayout changeTitleLayout;

    private ViewGroup root;

    private VolleyProxy volleyProxy;


    /**
     * Carousel pages: one per banner, plus a wrap-around copy at each end when there is more than
     * one banner.
     */
    private List<View> bannerViewList = new ArrayList<View>();
    private List<HomeBannerBean> bannerList = new ArrayList<HomeBannerBean>();
    /**
     * Handed to the banner request; onResponse reads it as the fetched banners and compares it
     * with the cached JSON.
     */
    private List<HomeBannerBean> tempBannerList = new ArrayList<HomeBannerBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirst = true;
        // The isRegistered guard keeps this fragment registered on the bus at most once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        root = (ViewGroup) inflater.inflate(R.layout.fragment_home1, container, false);
        mContext = getActivity();
        findView(root);
        setView();
        // Banners, scene pages and the network fetch run only on this first pass; a recreated view
        // reuses the lists already held in the fields.
        if (isFirst) {
            isFirst = false;
            initbanner();
            initData();
            getBanner();
        }
        return root;
    }

    /**
     * Whether the scrollable layout allowed pull-to-refresh at its last scroll; touch listeners
     * restore this value when a gesture ends.
     */
    private boolean scrollFlag = false;

    private void findView(View view) {
        fragmentViewPage = (homeViewPager) view.findViewById(R.id.viewpager);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pagerStrip);
        mScrollLayout = (ScrollableLayout) view.findViewById(R.id.scrollableLayout);
        addImg = (ImageView) view.findViewById(R.id.fh_iv_add);
        fh_iv_add_layout = (LinearLayout) view.findViewById(R.id.fh_iv_add_layout);
        fh_rl_message = (RelativeLayout) view.findViewById(R.id.fh_rl_message);
        fh_iv_message = (ImageView) view.findViewById(R.id.fh_iv_message);
        fh_ll_message = (LinearLayout) view.findViewById(R.id.fh_ll_message);
        titleAddImg = (ImageView) view.findViewById(R.id.title_add);
        titleText = (TextView) view.findViewById(R.id.middle_text);
        changeTitleLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        changeTitleLayout.setOnClickListener(this);

        mPtrFrame = (SwipeRefreshLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        mPtrFrame.setColorSchemeResources(android.R.color.holo_red_light);
        view_pager = (ViewPager) view.findViewById(R.id.view_pager);

        // A horizontal drag on the banner would otherwise start a pull-to-refresh, so MOVE
        // disables refreshing and UP or CANCEL restores scrollFlag. It returns false so the pager
        // still receives and handles the event.
        view_pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mPtrFrame.setEnabled(scrollFlag);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mPtrFrame.setEnabled(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Same refresh gating as the banner pager, applied while swiping between scene pages.
        fragmentViewPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mPtrFrame.setEnabled(scrollFlag);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mPtrFrame.setEnabled(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Same refresh gating, applied to drags on the tab strip.
        pagerSlidingTabStrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mPtrFrame.setEnabled(scrollFlag);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mPtrFrame.setEnabled(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void setView() {
        mScrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                changeTitleBg(currentY);
                // Pull-to-refresh is allowed only when canPtr reports the scroll position permits
                // it; the result is kept in scrollFlag for the touch listeners.
                if (mScrollLayout.canPtr()) {
                    scrollFlag = true;
                    mPtrFrame.setEnabled(true);
                } else {
                    scrollFlag = false;
                    mPtrFrame.setEnabled(false);
                }
            }
        });

        fh_iv_add_layout.setOnClickListener(this);
        fh_rl_message.setOnClickListener(this);
        fh_iv_message.setOnClickListener(this);
        titleAddImg.setOnClickListener(this);
        mPtrFrame.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The selected scene page does the reloading; with no page at that index the
                // spinner is stopped at once, because SwipeRefreshLayout keeps spinning until told
                // otherwise.
                if (fragmentList.size() > currentsceneIndex) {
                    fragmentList.get(currentsceneIndex).onRefresh();
                } else {
                    if (mPtrFrame != null) {
                        mPtrFrame.setRefreshing(false);
                    }
                }
            }
        });
    }


    /**
     * 更新首页数据
     */
    public void updateHome() {
        // isAdded and a non-null layout mean the view exists. The layout scrolls back to the top
        // before the spinner is shown and the current page reloads.
        if (isAdded() && mScrollLayout != null) {
            mScrollLayout.scrollTo(0, 0);
            mPtrFrame.setRefreshing(true);
            if (fragmentList.size() > currentsceneIndex) {
                fragmentList.get(currentsceneIndex).onRefresh();
            } else {
                if (mPtrFrame != null) {
                    mPtrFrame.setRefreshing(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(ProjectUpdateEvent event) {
        event.getType();
    }


    /**
     * 根据滚动改变标题字体颜色，背景色
     *
     * @param currentY current y
     */
    private void changeTitleBg(int currentY) {

        // At five pixels or less the transparent header with the add and message icons is shown.
        // Past that, the colored title bar takes its place.
        if (currentY <= 5) {
            changeTitleLayout.setVisibility(View.GONE);
            addImg.setVisibility(View.VISIBLE);
            fh_ll_message.setVisibility(View.VISIBLE);
        } else {
            changeTitleLayout.setVisibility(View.VISIBLE);
            addImg.setVisibility(View.GONE);
            fh_ll_message.setVisibility(View.GONE);
            // Alpha grows linearly over 138dp of scroll. For example, if 138dp is 414px, then
            // currentY 207 gives 0.5, and 0.5 × 255 gives alpha 127. Any scroll of 414px or more
            // is capped at 255.
            float currentDistance = (float) currentY / Tools.dip2px(getContext(), 138.0F);
            int alpha = (int) (currentDistance * 255);
            if (alpha >= 255) {
                alpha = 255;
            }
            // The red background and the white title text share one alpha, so they fade in
            // together.
            changeTitleLayout.setBackgroundColor(Color.argb(alpha, 254, 76, 76));

            titleText.setTextColor(Color.argb(alpha, 255, 255, 255));
        }
    }


    public void getBanner() {
        volleyProxy = VolleyProxy.getInstance();
        GsonRequest<HomeBannerBean> request = new GsonRequest<HomeBannerBean>(RequestUrl.BANNER_LIST, tempBannerList, HomeBannerBean.class,
                new Response.Listener<HomeBannerBean>() {
                    @Override
                    public void onResponse(HomeBannerBean response) {
                        // An empty result keeps the banners already shown. A result whose JSON
                        // matches the cached string is also ignored, which avoids rebuilding the
                        // carousel.
                        if (tempBannerList.size() > 0) {
                            String bannerJson = new Gson().toJson(tempBannerList);
                            String old = SaveUtil.getIntance().getHomeBanner();
                            if (bannerJson.equals(old)) {
                                return;
                            } else {
                                // The new JSON is cached before the rebuild, so the next cold
                                // start shows these banners. bannerList then points at the same
                                // list object as tempBannerList.
                                SaveUtil.getIntance().setHomeBanner(bannerJson);
                                bannerList.clear();
                                bannerList = tempBannerList;
                                initbanner();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            // A failed request leaves the cached banners on screen.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        volleyProxy.add(request);
    }


    private void initData() {
        // Scenes come from the cached scene list when none are held. With no scenes at all, no
        // pager adapter is installed.
        if (sceneList.size() <= 0) {
            sceneList = SaveUtil.getIntance().parseArray(SaveUtil.getIntance().getSceneList(), Scene.class);
        }
        if (sceneList == null || sceneList.size() <= 0) {
            return;
        }
        fragmentList.clear();
        for (int i = 0; i < sceneList.size(); i++) {
            Scene data = sceneList.get(i);
            ListFragment frag = new ListFragment();
            frag.setSeceneId(data.getScene_id());
            // Only the first page loads pictures at once; other pages switch this on when selected
            // in onPageSelected.
            if (i == 0) {
                frag.setIsLoadPic(true);
            } else {
                frag.setIsLoadPic(false);
            }
            // Every scene page is given the same refresh layout this fragment controls.
            frag.setmPtrFrame(mPtrFrame);
            fragmentList.add(frag);
        }

        //让ViewPager去加载这个adapter
        myFrageStatePagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList, sceneList);
        fragmentViewPage.setAdapter(myFrageStatePagerAdapter);
        // The limit equals the scene count, so the pager keeps every scene page alive instead of
        // destroying those off screen.
        fragmentViewPage.setOffscreenPageLimit(sceneList.size());
        //将当前ScrollableContainer 传递给ScrollableLayout
        mScrollLayout.getHelper().setCurrentScrollableContainer(fragmentList.get(currentsceneIndex));

        pagerSlidingTabStrip.setViewPager(fragmentViewPage);
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each selection moves scroll tracking to the new page, enables its pictures,
                // recomputes whether refreshing is allowed and records the index used by refresh.
                mScrollLayout.getHelper().setCurrentScrollableContainer(
                        fragmentList.get(position));
                fragmentList.get(position).setIsLoadPic(true);
                if (mScrollLayout.canPtr()) {
                    scrollFlag = true;
                    mPtrFrame.setEnabled(true);
                } else {
                    scrollFlag = false;
                    mPtrFrame.setEnabled(false);
                }
                currentsceneIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // messageIndex holds a scene id, not a position, so the loop finds the page position. For
        // example, with scene ids 3, 7 and 9, a messageIndex of 7 selects position 1.
        int selectIndex = -1;
        if (messageIndex != -1) {
            for (int i = 0; i < sceneList.size(); i++) {
                if (sceneList.get(i).getScene_id() == messageIndex) {
                    selectIndex = i;
                    break;
                }
            }
        }
        if (selectIndex != -1) {
            fragmentViewPage.setCurrentItem(selectIndex);
            // Selecting the page the pager already shows fires no page change, so initText is
            // called directly for position 0.
            if (selectIndex == 0) {
                pagerSlidingTabStrip.initText();
            }
        } else {
            fragmentViewPage.setCurrentItem(currentsceneIndex);
            if (currentsceneIndex == 0) {
                pagerSlidingTabStrip.initText();
            }
        }
    }

    /**
     * Before the adapter exists, this only stores the id, which initData later turns into a page.
     * Once the adapter exists, it jumps at once. An id with no matching scene passes -1, which
     * ViewPager clamps to the first page.
     */
    public void setMessageIndex(int messageIndex) {
        this.messageIndex = messageIndex;
        if (myFrageStatePagerAdapter != null && fragmentViewPage != null) {
            int selectIndex = -1;
            if (this.messageIndex != -1) {
                for (int i = 0; i < sceneList.size(); i++) {
                    if (sceneList.get(i).getScene_id() == this.messageIndex) {
                        selectIndex = i;
                        break;
                    }
                }
            }
            fragmentViewPage.setCurrentItem(selectIndex);
        }
    }

    /**
     * A scene id to open on, or -1 for none.
     */
    private int messageIndex = -1;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both message controls switch MainActivity to its view number 2.
            case R.id.fh_iv_message:
            case R.id.fh_rl_message:
                ((MainActivity) getActivity()).changeView(2, false);
                break;
            case R.id.title_add:
            case R.id.fh_iv_add_layout:
                // Adding requires a login. Without one, login starts with REQUEST_RELEASE_CROWD,
                // and the LoginEvent handler later opens the target screen.
                if (!SaveUtil.getIntance().isLogin()) {
                    ((MainActivity) getActivity()).toLogin(MainActivity.REQUEST_RELEASE_CROWD);
                    return;
                }
                ((MainActivity) getActivity()).toCrowdFundTargetActivity();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(LoginEvent event) {
        if (SaveUtil.getIntance().isLogin()) {
            // Only a login started by the add button continues to the crowdfunding target screen.
            // fragmentId is set to the home fragment before the screen opens.
            if (event.getRequestCode() == MainActivity.REQUEST_RELEASE_CROWD) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).fragmentId = R.id.home_framgent;
                }
                MyActivityManager.getMyActivityManager().startActivity(getActivity(), CrowdFundTargetActivity.class);
            }
        }
    }


    private void initbanner() {
        bannerViewList.clear();
        // With nothing held in memory, banners come from the cached JSON. If none can be parsed,
        // the method returns before touching the pager.
        if (bannerList == null || bannerList.size() <= 0) {
            bannerList = SaveUtil.getIntance().parseArray(SaveUtil.getIntance().getHomeBanner(), HomeBannerBean.class);
        }
        if (bannerList == null) {
            return;
        }
        for (int i = 0; i < bannerList.size(); i++) {
            bannerViewList.add(initBnnerView(i));
        }
        // Wrap-around copies let the carousel loop. For example, banners A, B, C give the pages C,
        // A, B, C, A, and item 1 is the real A. A single banner gets no copies.
        if (bannerList.size() > 1) {
            bannerViewList.add(initBnnerView(0));
            bannerViewList.add(0, initBnnerView(bannerList.size() - 1));
        }
        view_pager.removeAllViews();

        if (view_pager.getAdapter() != null) {
            ViewPagerImgAdapter viewPagerImgAdapter = (ViewPagerImgAdapter) view_pager.getAdapter();
            viewPagerImgAdapter.setBannerList(bannerViewList);
            // The indicator count is the real banner count, for example 3 for A, B, C, not the 5
            // carousel pages.
            viewPagerImgAdapter.initIndicator((ViewGroup) root.findViewById(R.id.vfh_ll_indicator), bannerList.size());
            viewPagerImgAdapter.notifyDataSetChanged();
        }
        // A new adapter is always installed, even when an existing one was just given the new
        // pages.
        ViewPagerImgAdapter viewPagerImgAdapter = new ViewPagerImgAdapter(mContext, view_pager);
        viewPagerImgAdapter.setBannerList(bannerViewList);
        viewPagerImgAdapter.initIndicator((ViewGroup) root.findViewById(R.id.vfh_ll_indicator), bannerList.size());
        view_pager.setAdapter(viewPagerImgAdapter);

        // Starting at item 1 skips the leading copy of the last banner; only after this is
        // automatic wheeling turned on.
        view_pager.setCurrentItem(1);
        viewPagerImgAdapter.setIsWheel(true);
    }

    private View initBnnerView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_home_head_branner, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.vhfb_iv_img);
        // The tag holds the index into bannerList, so a wrap-around copy opens the same banner as
        // the original.
        imageView.setTag(position);
        ImageDisplayUtil.getInstance().getOnebigImage(bannerList.get(position).getPic(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The banner is looked up when the user clicks, from whatever bannerList holds at
                // that moment.
                HomeBannerBean bean = bannerList.get((Integer) v.getTag());
                Bundle bundle = new Bundle();
                // Type 1 opens data as a web URL. Type 2 treats data as a project id and opens the
                // sponsor view when isMy reports the project as the user's, and the supporter view
                // otherwise. Other types and empty data do nothing.
                switch (bean.getType()) {
                    case 1:// 跳转web
                        if (!StringUtils.isEmpty(bean.getData())) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, WebViewActivity.class);
                            intent.putExtra("url", bean.getData());
                            MyActivityManager.getMyActivityManager().startActivity(getContext(), intent);
                        }
                        break;
                    case 2:// 跳转项目
                        if (!StringUtils.isEmpty(bean.getData())) {
                            bundle.putInt("id", StringUtils.StringToInt(bean.getData()));
                            if (SaveUtil.getIntance().isMy(StringUtils.StringToInt(bean.getData()))){
                                MyActivityManager.getMyActivityManager().startActivity(getActivity(), ProjectDetailSponsorActivity.class, bundle);
                            } else {
                                MyActivityManager.getMyActivityManager().startActivity(getActivity(), ProjectDetailSupporterActivity.class, bundle);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return view;
    }
}
