/*
 * Shows one project comment with its replies and lets the user post a reply. onCreate binds the
 * views and reads the project and comment ids from the intent, then initData starts a GET that
 * loads both the comment and its project. The success callback stores mComment and mProject and
 * calls updateUi to render them. The error callback closes the screen. Sending posts the typed
 * text, then appends the returned reply to mComment's reply list and redraws it with
 * updateCommentStub. isMy, set in updateUi, decides the reply hint and whether the reply icon is
 * shown.
 */
package com.jalrelix.android.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.bean.pull.CommentReply;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Fed by two requests. getShow fills mProject and mComment, and commit adds replies to mComment's
 * sub list.
 */
public class CommentReplyActivity extends MyBaseActivity {

    private int projectId;
    private int commentId;            //该评论的ID
    private RelativeLayout project_layout;
    private TextView project_name_text;
    private TextView project_des_text;
    private ImageView project_img;
    private TextView user_name_text;
    private TextView comment_text;
    private TextView time_text;
    CircleImageView user_img;
    ImageView reply_img;
    LinearLayout middle_layout;
    ImageView middle_layout_header;
    private EditText comment_edit_text;
    private RelativeLayout bottom_layout;
    private Button send_button;
    private XListView myListView;
    private TextView listview_line;
    private Project mProject;
    private Comment mComment;
    /**
     * True when the project's uid belongs to the signed-in user, as reported by SaveUtil.isMy. It
     * is set on each updateUi.
     */
    private boolean isMy;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_comment_reply;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
        initData();
        middleText.setText(R.string.comment);
        topView.setVisibility(View.GONE);
        // The MATCH_PARENT height is replaced straight away, so the header keeps full width and
        // takes the real_header_height dimension as its height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int height = getResources().getDimensionPixelOffset(R.dimen.real_header_height);
        layoutParams.height = height;
        headView.setLayoutParams(layoutParams);
    }

    private void findView() {
        Intent intent = getIntent();
        // Missing extras default to 0, and that 0 is then sent as the id in the request.
        projectId = intent.getIntExtra("id", 0);
        commentId = intent.getIntExtra("comment_id", 0);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        project_layout = (RelativeLayout) findViewById(R.id.project_layout);
        project_name_text = (TextView) findViewById(R.id.project_name_text);
        project_des_text = (TextView) findViewById(R.id.project_des_text);
        project_img = (ImageView) findViewById(R.id.project_img);
        user_name_text = (TextView) findViewById(R.id.user_name_text);
        comment_text = (TextView) findViewById(R.id.comment_text);
        time_text = (TextView) findViewById(R.id.time_text);
        user_img = (CircleImageView) findViewById(R.id.left_img);
        reply_img = (ImageView) findViewById(R.id.reply_img);
        // The reply icon, the reply list and its header start hidden. updateUi and
        // updateCommentStub show them once data arrives.
        reply_img.setVisibility(View.GONE);
        middle_layout = (LinearLayout) findViewById(R.id.reply_layout);
        middle_layout_header = (ImageView) findViewById(R.id.reply_layout_header);
        middle_layout.setVisibility(View.GONE);
        middle_layout_header.setVisibility(View.GONE);
        comment_edit_text = (EditText) findViewById(R.id.comment_edit_text);
        // Typed comments pass through JalrelixInputFilter with the INPUT_LIMIT_COMMENT setting.
        comment_edit_text.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(ConstantString.INPUT_LIMIT_COMMENT)});
        send_button = (Button) findViewById(R.id.send_button);
        listview_line = (TextView) findViewById(R.id.listview_line);
        listview_line.setVisibility(View.GONE);
        project_layout.setOnClickListener(this);
        send_button.setOnClickListener(this);
        myListView = (XListView)findViewById(R.id.listView);
    }

    private void initData() {
        Map<String, String> getMap = new HashMap<>();
        // Ids are sent as decimal strings, so the defaults give "0".
        getMap.put("project_id", projectId + "");
        getMap.put("comment_id", commentId + "");
        getShow(getMap);
    }

    private void updateUi() {
        // Renders nothing until both the comment and its project are loaded, and only then shows
        // the bottom input bar.
        if (mProject != null && mComment != null) {
            bottom_layout.setVisibility(View.VISIBLE);
            isMy = SaveUtil.getIntance().isMy(mProject.getUid());
            project_name_text.setText(mProject.getBrief_title());
            project_des_text.setText(mProject.getBrief_description());
            // Uses the first thumbnail when there is at least one, and otherwise the default
            // image.
            if (mProject.getThumbs() != null && mProject.getThumbs().size() > 0) {
                ImageLoaderRequest.getImageLoaderRequest().get(project_img, mProject.getThumbs().get(0));
            } else {
                project_img.setImageResource(R.mipmap.img_default);
            }
            if (mComment.getUser() != null) {
                ImageLoaderRequest.getImageLoaderRequest().get(user_img, mComment.getUser().getAvatar());
                user_name_text.setText(mComment.getUser().getUname());
                // The project owner replies to the comment's author, so the hint names that
                // author. Other users get a hint from updateCommentStub instead.
                if (isMy) {
                    comment_edit_text.setHint(getString(R.string.reply) + mComment.getUser().getUname() + getString(R.string.colon));
                }
            }

            comment_text.setText(mComment.getComment());
            time_text.setText(mComment.getCtimeH());
            if (isMy) {
                reply_img.setVisibility(View.VISIBLE);
                reply_img.setOnClickListener(this);
            } else {
                reply_img.setVisibility(View.GONE);
            }
            // The avatar and the name both open the comment author's homepage.
            user_img.setOnClickListener(itemClick);
            user_name_text.setOnClickListener(itemClick);
            updateCommentStub();
        }
    }

    /**
     * Rebuilds the reply list from mComment's sub list. It runs on first render and again after
     * each posted reply. Any exception while building rows is printed, and the rows added so far
     * stay.
     */
    private void updateCommentStub() {
        try {
            if (mComment.getSub() != null && mComment.getSub().size() > 0) {
                middle_layout.setVisibility(View.VISIBLE);
                middle_layout_header.setVisibility(View.VISIBLE);
                // Clears the old rows first, so a redraw after a new reply does not duplicate
                // earlier ones.
                middle_layout.removeAllViewsInLayout();
                // For a user who is not the owner, the hint names the author of the first reply,
                // not of the comment.
                if (!isMy && mComment.getSub().get(0).getUser() != null) {
                    comment_edit_text.setHint(getString(R.string.reply) + mComment.getSub().get(0).getUser().getUname() + getString(R.string.colon));
                }
                for (int i = 0; i < mComment.getSub().size(); i++) {
                    TextView commentListItemTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.text_view, null, false);
                    Comment item = mComment.getSub().get(i);
                    String com = "";
                    int num = 0;
                    // Each row reads "name + colon string + text". When the reply has no user, com
                    // stays empty and num stays 0, so the row keeps the inflated layout's text.
                    if (item.getUser() != null) {
                        com = item.getUser().getUname() + mContext.getString(R.string.colon) + item.getComment();
                        commentListItemTextView.setText(com);
                        num = item.getUser().getUname().length();
                    }

                    // The span covers the name plus one character. For a three-letter name, num
                    // becomes 4 and characters 0 to 3 are colored. The length check keeps that end
                    // within the string.
                    if (num > 0 && com.length() > num) {
                        num++;
                        SpannableStringBuilder builder = new SpannableStringBuilder(com);
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_name_color));
                        //设置指定位置textView的前景色
                        builder.setSpan(redSpan, 0, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        commentListItemTextView.setText(builder);
                    }

                    // Only replies written by someone other than the signed-in user, compared by
                    // saved uid, become tappable. A tap focuses the input and opens the keyboard.
                    if (item.getUser() != null && SaveUtil.getIntance().getSaveUserInt("uid") != item.getUser().getUid()) {
                        commentListItemTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                comment_edit_text.requestFocus();
                                Tools.openInput(CommentReplyActivity.this, comment_edit_text);
                            }
                        });
                        commentListItemTextView.setBackgroundResource(R.drawable.dynamic_select);
                    }
                    middle_layout.addView(commentListItemTextView);
                }
            } else {
                middle_layout.setVisibility(View.GONE);
                middle_layout_header.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.project_layout:
                // Hides the keyboard before leaving. The sponsor detail screen opens for the
                // project's owner, and the supporter screen for everyone else, both with the
                // project id and preload set to 1.
                comment_edit_text.clearFocus();
                Tools.hideInput(CommentReplyActivity.this, comment_edit_text);
                Bundle b = new Bundle();
                b.putInt("id", projectId);
                b.putInt("preload", 1);
                if (SaveUtil.getIntance().isMy(mProject.getUid())) {
                    MyActivityManager.getMyActivityManager().startActivity(this, ProjectDetailSponsorActivity.class, b);
                } else {
                    MyActivityManager.getMyActivityManager().startActivity(this, ProjectDetailSupporterActivity.class, b);
                }
                break;
            case R.id.reply_img:
                comment_edit_text.requestFocus();
                Tools.openInput(CommentReplyActivity.this, comment_edit_text);
                break;
            case R.id.send_button:
                // A non-zero is_del blocks replies to a deleted project. Otherwise, text that is
                // empty after removing plain spaces is rejected, so tabs or line breaks still
                // count as content.
                if (mProject.getIs_del() != 0) {
                    CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(R.string.cannot_comment_of_delete), R.mipmap.icon_cancel);
                } else {
                    if (comment_edit_text.getText().toString().replaceAll(" ", "").isEmpty()) {
                        CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(R.string.comment_is_null), R.mipmap.icon_cancel);
                    } else {
                        // The text is sent as typed, with its spaces kept.
                        commit(comment_edit_text.getText().toString());
                    }
                }
                break;
            default:
                // Ids not handled here fall through to MyBaseActivity.onClick.
                super.onClick(v);
                break;
        }
    }


    /**
     * 评论用户头像和昵称点击事件
     */
    View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Bundle bundle = new Bundle();
            bundle.putInt("uid", mComment.getUser().getUid());
            bundle.putString("name", mComment.getUser().getUname());
            startActivity(CommentReplyActivity.this, PersonalHomepageActivity.class, bundle);
        }
    };

    /**
     * 发布评论
     */
    public void commit(String str) {
        Response.Listener<Comment> listener = new Response.Listener<Comment>() {
            @Override
            public void onResponse(Comment response) {
                comment_edit_text.setText("");
                comment_edit_text.clearFocus();
                Tools.hideInput(CommentReplyActivity.this, comment_edit_text);
                mComment.getSub().add(response);
                updateCommentStub();
                dismissLoading();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
            }
        };
        String url = RequestUrl.UPLOAD_PROJECT_REPLY;

        Map<String, String> map = new HashMap<>();
        // target carries the comment's user_comment_id, and level carries the project id.
        map.put("target", mComment.getUser_comment_id() + "");
        map.put("comment", str);
        map.put("level", projectId + "");
        GsonRequest<Comment> request = new GsonRequest<Comment>(Request.Method.POST, map, url, Comment.class, listener, errorListener);
        VolleyProxy.getInstance().add(request, CommentReplyActivity.this, mContext.getString(R.string.commiting));
    }


    private void getShow(Map<String, String> map) {

        // Volley delivers both callbacks on the main thread, so the UI updates in them run after
        // showLoading below.
        Response.Listener<CommentReply> listener = new Response.Listener<CommentReply>() {
            @Override
            public void onResponse(CommentReply response) {
                mComment = response.getComment();
                mProject = response.getProject();
                updateUi();
                dismissLoading();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // A failed load closes the screen, since there is nothing to show.
                finish();
            }
        };
        VolleyProxy volleyProxy = VolleyProxy.getInstance();
        // formatUrl builds the comment-reply endpoint URL from the project_id and comment_id map.
        String url = volleyProxy.formatUrl(RequestUrl.PROJECT_DETAIL_COMMENT_REPLY, map);
        GsonRequest<CommentReply> request = new GsonRequest<CommentReply>(url, CommentReply.class, listener, errorListener);
        volleyProxy.add(request);
        showLoading(getString(R.string.loading));
    }

}
