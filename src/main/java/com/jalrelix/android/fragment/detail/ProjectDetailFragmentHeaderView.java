/*
 * Builds the header shown above the payoff list: title, HTML description with in-app links,
 * sponsor avatar, name and certification badge, an optional voice clip, and a pager of project
 * images. The view stays hidden until setProject fills it. One Handler serves two jobs: message 1
 * builds the image pager shortly after setProject, and message 0 ticks every 100 ms during
 * playback to animate the play icon. The MediaPlayer is prepared asynchronously, and play does
 * nothing until onPrepared sets prepared. destroyView releases the player and clears the banner
 * bitmaps.
 */
package com.jalrelix.android.fragment.detail;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.adapter.PayOffAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.bean.pull.User;
import com.jalrelix.android.fragment.home.activity.ImageActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.fragment.home.newhome.ViewPagerImgAdapter;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目详情页头部
 * 
 */
public class ProjectDetailFragmentHeaderView extends LinearLayout {
    private RelativeLayout personLayout;
    private TextView project_name_text;
    private TextView project_des_text;
    private TextView user_name_text;
    private RelativeLayout audioLayout;
    private TextView audioText;
    private ImageView audioImage;
    private CircleImageView user_img;
    private ImageLoaderRequest loder;
    private RelativeLayout imageLayout;
    private ListView mReturnList;
    private ViewGroup root;
    private ArrayList<PayOff> mPayOffList;
    PayOffAdapter mPayOffAdapter;
    private View payOffLine;

    private ImageView mAuthentication;// 认证
    private Project mProject;// 项目数据
    private User mUser;// 发起人数据
    public ProjectDetailActivity mContext;
    private FragmentManager mFragmentManager;
    private ViewTreeObserver observer;
    private ViewPager view_pager;

    /**
     * The context must be a ProjectDetailActivity, or the cast throws.
     */
    public ProjectDetailFragmentHeaderView(MyBaseActivity context) {
        super(context);
        mContext = (ProjectDetailActivity) context;
        initView(context);
    }

    public ProjectDetailFragmentHeaderView(MyBaseActivity context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (ProjectDetailActivity) context;
        initView(context);
    }
    
    /**
     * Children are removed first, then the bitmaps in bannerViews are cleared.
     */
    public void destory(){
        removeAllViews();
        destroyView();
    }

    private void initView(MyBaseActivity context) {
        L.e("@@@@---------ProjectDetailFragment --- initview");
        mContext = (ProjectDetailActivity) context;
        loder = ImageLoaderRequest.getImageLoaderRequest();
        root = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.fragment_detail_head_item, this, true);
        // With attachToRoot true, inflate returns this view itself, so root is the header and
        // hiding it hides everything until setProject.
        root.setVisibility(View.GONE);
        personLayout = (RelativeLayout) root.findViewById(R.id.person_layout);
        project_name_text = (TextView) root.findViewById(R.id.project_name_text);
        project_des_text = (TextView) root.findViewById(R.id.project_des_text);
        user_name_text = (TextView) root.findViewById(R.id.user_name_text);
        audioLayout = (RelativeLayout) root.findViewById(R.id.audio_layout);
        audioText = (TextView) root.findViewById(R.id.audio_text);
        audioImage = (ImageView) root.findViewById(R.id.audio_img);
        user_img = (CircleImageView) root.findViewById(R.id.left_img);
        imageLayout = (RelativeLayout) root.findViewById(R.id.image_layout);
        mReturnList = (ListView) root.findViewById(R.id.return_list);
        view_pager = (ViewPager) root.findViewById(R.id.view_pager);
        mAuthentication = (ImageView) root.findViewById(R.id.details_authentication);
        user_img.setOnClickListener(userClick);
        user_name_text.setOnClickListener(userClick);
    }
    
    /**
     * Avatar and user name share this listener, and both open the sponsor's contact info through
     * the activity.
     */
    OnClickListener userClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.left_img:
            case R.id.user_name_text:
                mContext.toContactInfo();
                break;
            default:
                break;
            }
        }
    };

    private boolean first = true;
    private int duration = 0;// 录音的时长

    /**
     * 点击是否有效
     */
    private boolean isClickable = true;

    private boolean isMy = false;

    private List<ImageView> indicator_imgs = new ArrayList<ImageView>();// 装载指示器的数组
    private List<View> bannerViews = new ArrayList<View>();// 中间量
    private List<View> project_imgs = new ArrayList<View>();

    private boolean isSupporterVisible = false;

    private boolean isHasPayOff = false;

    /*
     * 项目基础数据
     */
    public void setProject(Project project) {
        this.mProject = project;
        // The header is made visible even for a null project, in which case it keeps the layout's
        // default content.
        root.setVisibility(View.VISIBLE);
        if (project != null) {
            this.mUser = project.getUser();
            // Only a supporter_visible value of 1 counts as visible.
            isSupporterVisible = project.getSupporter_visible() == 1;
            mPayOffList = project.getPayoff();
            if (mPayOffList != null && mPayOffList.size() > 0) {
                isHasPayOff = true;
            }
            // 项目图片
            if (project.getThumbs() != null && project.getThumbs().size() > 0) {
                imageLayout.setVisibility(View.VISIBLE);
                // The pager is built 380 ms later by handler case 1, which reads mProject at that
                // moment.
                handler.sendEmptyMessageDelayed(1, 380);
            } else {
                imageLayout.setVisibility(View.GONE);
            }

            // The project's user is dereferenced here and below without a null check, so it must
            // be present.
            loder.get(user_img, project.getUser().getAvatar());
            project_name_text.setText(project.getTitle());

            project_des_text.setText(Html.fromHtml(project.getDesc()));
            // LinkMovementMethod is what lets the clickable spans respond to taps.
            project_des_text.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = project_des_text.getText();
            // Only link spans survive. clearSpans drops every other span Html.fromHtml produced,
            // so bold and other styling are lost. Each link is replaced at the same range by a
            // JalrelixUrlSpan, which opens WebViewActivity instead of an external browser.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) project_des_text.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();// should clear old spans
                for (URLSpan url : urls) {
                    JalrelixUrlSpan myURLSpan = new JalrelixUrlSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                project_des_text.setText(style);
            }

            // payOffLine is only looked up here, so setPayOffLineVisible must not run before
            // setProject has been called with a non-null project.
            payOffLine = findViewById(R.id.detail_payoff_line);

            user_name_text.setText(project.getUser().getUname());

            // is_cert 1 selects the personal badge and 2 the group badge; any other value leaves
            // the layout's default image.
            if (project.getUser().getIs_cert() == 1) {
                mAuthentication.setImageResource(R.mipmap.img_other_personal);
            }

            if (project.getUser().getIs_cert() == 2) {
                mAuthentication.setImageResource(R.mipmap.img_other_group);

            }

            // 音档的存入
            if (StringUtils.isEmpty(project.getAudio_url())) {
                audioLayout.setVisibility(View.GONE);
            } else {
                audioLayout.setVisibility(View.VISIBLE);
                initMediaPlayer(project.getAudio_url());
                audioLayout.setOnClickListener(audioListener);
            }
            // The divider starts out following payoff_cnt; the fragment turns it on again when a
            // refresh returns rows.
            setPayOffLineVisible(project.getPayoff_cnt() > 0);
        }
    }
    
    
    /**
     * Depends on payOffLine having been found in setProject.
     */
    public void setPayOffLineVisible(boolean visibility) {
        payOffLine.setVisibility(visibility ? View.VISIBLE : View.GONE);
    };

    /**
     * 销毁布局 不再应用
     */
    public void destroyView() {
        // Releasing and nulling the player stops later handler ticks and onPrepared from using it;
        // only message 0 is removed here.
        if (player != null) {
            player.release();
            player = null;
        }
        handler.removeMessages(0);
        for (int i = 0; i < bannerViews.size(); i++) {
            // Each banner page must contain image_item; clearing its bitmap drops the reference
            // held by the ImageView.
            ImageView image = (ImageView) bannerViews.get(i).findViewById(R.id.image_item);
            image.setImageBitmap(null);
        }
    }

    /**
     * 音频播放器初始化
     */
    private void initMediaPlayer(String filePath) {
        // uri is kept so the audio listener can rebuild the player after destroyView has nulled
        // it.
        uri = filePath;
        if (player != null) {
            player.release();
        }
        // prepared is reset before the new player exists, so play ignores taps until onPrepared
        // runs.
        prepared = false;
        try {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Checks the field in case destroyView cleared it before preparation finished.
                    if (player != null) {
                        prepared = true;
                        // Duration is whole seconds, rounded up on a remainder over 500 ms, and at
                        // least 1. For example, 2600 ms gives 2 + 1 = 3, 2500 ms gives 2, and 300
                        // ms gives 0, then 1.
                        duration = player.getDuration() / 1000;
                        if (player.getDuration() % 1000 > 500) {
                            duration += 1;
                        }
                        if (duration < 1) {
                            duration = 1;
                        }
                        audioText.setText(duration + " ''");
                    }

                }
            });
            Uri u = Uri.parse(filePath);
            player.setDataSource(mContext, u);
            player.prepareAsync();
        } catch (IOException e) {
            audioText.setText(mContext.getResources().getString(R.string.audio_error));
            e.printStackTrace();
        }
    }

    /**
     * Acts only while playing. It rewinds to 0 before pausing so the next play starts from the
     * top, then restores the idle icon and length text and ends the icon animation.
     */
    public void stopAudio() {
        if (player != null && player.isPlaying()) {
            player.seekTo(0);
            player.pause();
            audioText.setText(duration + " ''");
            audioImage.setImageResource(R.mipmap.ico_play3);
            handler.removeMessages(0);
        }
    }

    OnClickListener audioListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.seekTo(0);
                    player.pause();
                    audioText.setText(duration + " ''");
                    audioImage.setImageResource(R.mipmap.ico_play3);
                    handler.removeMessages(0);
                } else {
                    play();
                }
            } else {
                // After destroyView the player is rebuilt from uri. play then returns without
                // starting, since prepared was just reset, so playback needs a later tap after
                // onPrepared.
                initMediaPlayer(uri);
                play();
            }
        }
    };

    private String uri;
    private MediaPlayer player;// 媒体播放器
    private boolean prepared = false;

    private void play() {
        if (player != null && prepared) {
            // On completion the idle icon and length return and the animation stops; the player is
            // kept for replay.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audioText.setText(duration + " ''");
                    audioImage.setImageResource(R.mipmap.ico_play3);
                    handler.removeMessages(0);
                }
            });
            player.start();
            // Starts the icon tick loop in handler case 0.
            handler.sendEmptyMessage(0);
        }
    }

    private void stop() {
        player.stop();
        player.release();
        player = null;
    }

    /**
     * Created without a looper, the Handler binds to the thread that constructs the view, so its
     * messages run on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                if (player != null) {
                    // Reschedules itself every 100 ms while the player exists; only
                    // removeMessages(0) or a null player ends the loop.
                    handler.sendEmptyMessageDelayed(0, 100);
                    // Whole seconds played mod 3 picks the frame, so the icon changes once a
                    // second. For example, 4300 ms gives 4 % 3 = 1 and ico_play2.
                    int num = (player.getCurrentPosition() / 1000 % 3);
                    int imgRes = R.mipmap.ico_play1;
                    switch (num) {
                    case 0:
                        imgRes = R.mipmap.ico_play1;
                        break;
                    case 1:
                        imgRes = R.mipmap.ico_play2;
                        break;
                    case 2:
                        imgRes = R.mipmap.ico_play3;
                        break;
                    default:
                        break;
                    }
                    audioImage.setImageResource(imgRes);
                }
                break;

            case 1:
                setProjectImage();
                break;

            default:
                break;
            }
        };
    };

    int item = 0;

    private void setProjectImage() {
        int imgcount = mProject.getThumbs().size();

        if (project_imgs.size() > 0) {
            project_imgs.clear();
        }

        if (bannerViews.size() > 0) {
            bannerViews.clear();
        }

        if (mProject.getThumbs() == null)
            return;

        for (int i = 0; i < mProject.getThumbs().size(); i++) {
            bannerViews.add(initBnnerView(i));// 初始化每张图片页
        }

        // With more than one image, the list is padded with a copy of the last image in front and
        // a copy of the first at the end. Thumbs A, B, C give pages C, A, B, C, A.
        if (bannerViews.size() > 1) {
            bannerViews.add(initBnnerView(0));
            bannerViews.add(0, initBnnerView(mProject.getThumbs().size() - 1));// 设置左右滑动
        }

        // 设置adapter
        ViewPagerImgAdapter adapter = new ViewPagerImgAdapter(mContext, view_pager);
        adapter.setBannerList(bannerViews);
        // The indicator gets the real image count, not the padded page count.
        adapter.initIndicator((ViewGroup)root.findViewById(R.id.indicator), mProject.getThumbs().size());
        view_pager.setAdapter(adapter);
        // Page 1 is the first real image. With a single image there is no padding, and ViewPager
        // clamps the index to page 0.
        view_pager.setCurrentItem(1);
        adapter.setIsWheel(false);//不设置自动轮播
    }
    
    private View initBnnerView(int i) {
        View bannerImg = LayoutInflater.from(mContext).inflate(R.layout.image_item, null);
        final ImageView image = (ImageView) bannerImg.findViewById(R.id.image_item);
        // The tag holds the real thumb index, so a padded copy opens the same image as the page it
        // copies.
        image.setTag(i);
        ImageDisplayUtil.getInstance().getOnebigImage(mProject.getThumbs().get(i), image);

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                Bundle bundle = new Bundle();
                // The cast requires getThumbs to return an ArrayList at run time. The result comes
                // back to the activity under request code 10008.
                bundle.putStringArrayList("srcList", (ArrayList<String>) mProject.getThumbs());
                bundle.putInt("srcItem", (Integer) view.getTag());
                intent.putExtras(bundle);
                mContext.startActivityForResult(intent, 10008);
            }
        });

        return bannerImg;
    }
    
    /**
     * 更新viewPager的当前页
     */
    public void selectViewPager(int item){
        // Adds one to skip the leading copy, so real image 2 is page 3; the jump is not animated.
        view_pager.setCurrentItem(item + 1, false);
    }
    
    /**
     * Replaces each URLSpan from the description, so its link opens in WebViewActivity with the
     * url extra instead of leaving the app.
     */
    private class JalrelixUrlSpan extends ClickableSpan {

        private String mUrl;
        
        JalrelixUrlSpan(String url) {
            mUrl = url;
        }
        
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url", mUrl);
            mContext.startActivity(intent);
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn in the repay_type colour without an underline.
            ds.setColor(mContext.getResources().getColor(R.color.repay_type));
            ds.setUnderlineText(false);
        }
    }

}
