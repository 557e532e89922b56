/*
 * Shows a project's comments in a list, each with author, text, time and a nested block of
 * replies, and lets the user post a reply from a popup at the bottom of the screen. getView binds
 * each row, keeps the list's parent view in mParent as the popup anchor, and decides which reply
 * targets are tappable from isMy and the saved user id. A tap records the row in currentId and
 * opens the popup through the showWindow chain; the send button calls commit, which posts a form
 * through VolleyProxy. The success callback reads currentId to choose the row that gets the
 * returned reply, so currentId must be set before the popup opens. getDetailResizeLayout is a
 * separate helper that sizes a view for an image of given pixel dimensions.
 */
package com.jalrelix.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.commonview.MyPopupWindow;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.jalrelix.android.view.CommonEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectDetailCommentAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, not copied: getCount and getView read it directly, and commit inserts
     * returned replies into it before calling notifyDataSetChanged.
     */
    private List<Comment> homeList = null;
    private LayoutInflater mInflater;
    private ProjectDetailActivity mContext;
    /**
     * Read at bind time, so a change made through setUid shows only after the rows are bound
     * again.
     */
    private boolean isMy;
    ImageLoaderRequest loder;
    private TextView mText;
    CommonEditText mEditText;
    Button sendButton;
    /**
     * popupView, mEditText and sendButton are created on the first showWindow call and reused by
     * every later call.
     */
    View popupView;
    private MyPopupWindow mPopupWindow;
    /**
     * Parent from the most recent getView call; the showWindow overloads that take no view use it
     * as the popup anchor.
     */
    private ViewGroup mParent;
    /**
     * Row index of the comment being replied to. Click handlers set it before the popup opens, and
     * commit's success callback reads it to find the row whose sub list receives the reply.
     */
    private int currentId = 0;
    private VolleyProxy mVolleyProxy;
    private XListView mXListView;

    public ProjectDetailCommentAdapter(ProjectDetailActivity context, List<Comment> homeList,
                                       XListView xListView) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.homeList = homeList;
        loder = ImageLoaderRequest.getImageLoaderRequest();
        mVolleyProxy = VolleyProxy.getInstance();
        mXListView = xListView;
    }

    public void setUid(boolean isMy) {
        this.isMy = isMy;
    }

    @Override
    public int getCount() {
        return homeList.size();
    }

    @Override
    public Object getItem(int position) {
        return homeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Comment item = homeList.get(position);

        if (convertView == null) {
            // Rows are recycled, so every child view below is rebound on each call, not only when
            // the row is first inflated.
            convertView = mInflater.inflate(R.layout.project_detail_new_comment_item, parent, false);
        }
        TextView nameText = ViewHolder.get(convertView, R.id.user_name_text);
        TextView commentText = ViewHolder.get(convertView, R.id.comment_text);
        TextView timeText = ViewHolder.get(convertView, R.id.time_text);
        CircleImageView avatarImage = ViewHolder.get(convertView, R.id.left_img);
        mText = nameText;
        if (item.getUser() != null) {
            loder.get(avatarImage, item.getUser().getAvatar());
            nameText.setText(item.getUser().getUname());
        }

        commentText.setText(item.getComment());
        timeText.setText(item.getCtimeH());

        ImageView replyLayout = ViewHolder.get(convertView, R.id.reply_img);
        // The position tag lets onClick find the comment behind the tapped reply button.
        replyLayout.setTag(position);
        mParent = parent;
        if (isMy) {
            replyLayout.setVisibility(View.VISIBLE);
            replyLayout.setOnClickListener(this);
        } else {
            replyLayout.setVisibility(View.GONE);
        }

        LinearLayout fillLayout = ViewHolder.get(convertView, R.id.reply_layout);
        ImageView fillLayoutHeader = ViewHolder.get(convertView, R.id.reply_layout_header);
        if (item.getSub() != null && item.getSub().size() > 0) {
            fillLayout.setVisibility(View.VISIBLE);
            fillLayoutHeader.setVisibility(View.VISIBLE);
            // A recycled row still holds the reply views of the comment it showed before; they are
            // cleared before this comment's replies are added.
            fillLayout.removeAllViewsInLayout();
            for (int k = 0; k < item.getSub().size(); k++) {
                // Each reply gets a newly inflated TextView, so its text, listener and background
                // need no reset.
                TextView text = (TextView) mInflater.inflate(R.layout.text_view, parent, false);
                Comment comment = item.getSub().get(k);
                int mLength = 0;
                String str = "";
                // With no user, str stays empty and mLength stays 0, so the view is added with no
                // text set and no coloring.
                if (comment.getUser() != null) {
                    str = comment.getUser().getUname() + mContext.getString(R.string.colon) + comment.getComment();
                    text.setText(str);
                    mLength = comment.getUser().getUname().length();
                }
                // Colors the name plus the one character after it. The length check makes sure
                // that character exists: a 3-character name gives a span from 0 to 4, which needs
                // str to be at least 4 characters long.
                if (mLength > 0 && str.length() > mLength) {
                    int paeLength = mLength + 1;
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(str);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_name_color));
                    spannableBuilder.setSpan(blueSpan, 0, paeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setText(spannableBuilder);
                }
                // Saved id of the logged-in user, compared with the reply's author in both
                // branches below.
                int uid = SaveUtil.getIntance().getSaveUserInt("uid");
                // When isMy is set, a reply whose user id differs from the saved one opens the
                // popup addressed to that user, tied to the parent comment's user_comment_id with
                // a project_id of 1.
                if (isMy) {
                    if (comment.getUser() != null && uid != comment.getUser().getUid()) {
                        text.setTag(position);
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                currentId = position;
                                showWindow(false, true, item.getUser_comment_id(), 1, mContext.getResources().getString(R.string.reply) + comment.getUser().getUname());
                            }
                        });
                        text.setBackgroundResource(R.drawable.dynamic_select);
                    }

                } else {
                    // Otherwise a reply is tappable only when this row's comment was written by
                    // the current user and the reply's uid is a different one.
                    if (item.getUid() == uid) {
                        if (comment.getUser() != null && comment.getUid() != uid) {
                            text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    currentId = position;
                                    showWindow(true, item.getUser_comment_id(), 1, mContext.getResources().getString(R.string.reply) + comment.getUser().getUname());
                                }
                            });
                            text.setBackgroundResource(R.drawable.dynamic_select);
                        }
                    }
                }
                fillLayout.addView(text);
            }
        } else {
            fillLayout.setVisibility(View.GONE);
            fillLayoutHeader.setVisibility(View.GONE);
        }
        // Avatar and name both open the author's personal page with uid and name in the bundle; a
        // comment with no user ignores the tap.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getUser() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("uid", item.getUser().getUid());
                bundle.putString("name", item.getUser().getUname());
                mContext.startActivity(mContext, PersonalHomepageActivity.class, bundle);
            }
        });
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getUser() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("uid", item.getUser().getUid());
                bundle.putString("name", item.getUser().getUname());
                mContext.startActivity(mContext, PersonalHomepageActivity.class, bundle);
            }
        });
        return convertView;
    }

    /**
     * 创建新评论
     *
     * @param id
     * @param isComment
     */
    public void showWindow(final boolean isComment, final int id, final int project_id, String replyName) {
        // Passes true as the first flag and forwards the other arguments unchanged to the overload
        // that checks login.
        showWindow(true, isComment, id, project_id, replyName);
    }

    /**
     * 创建新评论
     *
     * @param id
     */
    public void showWindow(final boolean isVisisble, final boolean isComment, final int id, final int project_id, String replyName) {
        // 未登录时不弹出
        if (!SaveUtil.getIntance().isLogin()) {
            return;
        }
        // Logged in: opens the popup anchored to the parent view saved by the most recent getView
        // call.
        showWindow(mParent, isComment, id, project_id, replyName);
    }

    /**
     * 创建新评论
     *
     * @param parent
     * @param id
     * @param isComment
     */
    public void showWindow(View parent, final boolean isComment, final int id, final int project_id, String replyName) {
        // The popup layout, the input filter and the back-key listener are set up once here; later
        // calls only toggle the keyboard and rebind the hint and the send button.
        if (popupView == null) {
            // 使用layoutInflater加载布局
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 将布局填充
            popupView = layoutInflater.inflate(R.layout.pop_reply, null);

            sendButton = (Button) popupView.findViewById(R.id.send_button);
            mEditText = (CommonEditText) popupView.findViewById(R.id.edit_text);
            mEditText.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(ConstantString.INPUT_LIMIT_COMMENT)});
            mEditText.setListener(new ProjectDetailCommentAdapter.KeyboardListenerDetail());
            // 打开输入法
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // 切换输入法
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // An empty reply name leaves the hint from the previous popup in place.
        if (!StringUtils.isEmpty(replyName)) {
            mEditText.setHint(replyName + mContext.getResources().getString(R.string.colon));
        }
        // The listener is replaced on every call so that send uses this call's isComment, id and
        // project_id.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditText.getText().toString();
                // Only space characters are removed for the emptiness check; the text actually
                // sent is the original, spaces included.
                String withoutSpaces = text.replaceAll(" ", "");
                // The input is cleared whether or not anything was sent; a failed send puts it back.
                mEditText.setText("");
                if (withoutSpaces.isEmpty()) {
                    CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(R.string.comment_is_null), R.mipmap.icon_cancel);
                } else {
                    commit(isComment, text, id, project_id);
                }
            }
        });

        // A new popup window wraps the shared popupView on each call. It is stored in mPopupWindow
        // so the success callback and the back-key listener dismiss the latest one.
        mPopupWindow = new MyPopupWindow(mContext, popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * @param isComment
     * @param comment
     * @param id
     * @param project_id
     */
    public void commit(final boolean isComment, final String comment, int id, final int project_id) {

        Response.Listener<Comment> listener = new Response.Listener<Comment>() {

            @Override
            public void onResponse(Comment response) {
                mPopupWindow.dismiss();
                mContext.dismissLoading();
                // A project_id of 0 means a new top-level comment, which is put first in the list.
                // Any other value appends the response to the sub list of homeList at currentId.
                if (project_id == 0) {
                    homeList.add(0, response);
                    notifyDataSetChanged();
                } else {
                    // currentId is read when the response arrives, so the reply goes to the row
                    // tapped most recently before then.
                    Comment bean = homeList.get(currentId);
                    bean.getSub().add(response);
                    notifyDataSetChanged();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error the loading indicator is dismissed. The popup stays open, and the
                // unsent text is put back into it.
                mContext.dismissLoading();
                mEditText.setText(comment);
            }
        };
        // The two request types use the id arguments differently. For a reply, id is sent as
        // target and project_id as level; otherwise project_id is sent as id and id as to_uid.
        // Example: commit(true, "hi", 57, 1) posts target=57, comment=hi, level=1 to
        // UPLOAD_PROJECT_REPLY.
        Map<String, String> map = new HashMap<String, String>();
        String url = null;
        if (isComment) {
            url = RequestUrl.UPLOAD_PROJECT_REPLY;
            map.put("target", id + "");
            map.put("comment", comment);
            map.put("level", project_id + "");
        } else {
            url = RequestUrl.UPDATE_PROJECT_UPDATE;
            map.put("id", project_id + "");
            map.put("content", comment);
            map.put("to_uid", id + "");
        }
        GsonRequest<Comment> gsonRequest = new GsonRequest<Comment>(Request.Method.POST, map,
                url, Comment.class, listener, errorListener);
        // Both callbacks above call dismissLoading on the activity passed here along with the
        // committing message.
        mVolleyProxy.add(gsonRequest, mContext, mContext.getString(R.string.commiting));
    }

    @Override
    public void onClick(View view) {
        // The tag is the row position set in getView. currentId is set before the popup opens so a
        // successful reply lands in this row's sub list.
        final int viewTag = (Integer) view.getTag();
        Comment bean = homeList.get(viewTag);
        currentId = viewTag;
        switch (view.getId()) {
            case R.id.reply_img:
                if (isMy && bean.getUser() != null) {
                    showWindow(true, bean.getUser_comment_id(), 1, mContext.getResources().getString(R.string.reply) + bean.getUser().getUname());
                }
                break;
        }
    }

    /**
     * Dismisses the popup, if it is showing, when the edit text reports a back press.
     */
    class KeyboardListenerDetail implements CommonEditText.KeyboardDismissListener {

        @Override
        public void onBackPressed() {
            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * 计算详情图片大小
     *
     * @param thumbsW
     * @param thumbsH
     * @param view
     */
    public void getDetailResizeLayout(int thumbsW, int thumbsH, View view) {
        //假定图片展示大小（默认一般的动态大小）
        //设置最终展示图片大小---限定长宽最大
        int finalW = Tools.dip2px(mContext, 220);//220
        // Fits a view to an image of thumbsW x thumbsH pixels: picks a base box by orientation,
        // scales small images up to it, then scales down within a 220x175 dp final box.
        int finalH = Tools.dip2px(mContext, 175);

        int bitmapW = thumbsW;
        int bitmapH = thumbsH;
        float div = 1;

        //图片展示大小 默认动态大小
        int itemWidth;
        int itemHeight;
        // Only strictly wider images count as landscape and use a 180x132 dp base box; square and
        // tall images use 110x150 dp. The long side is cut to three times the short side, so
        // 900x200 becomes 600x200.
        if (bitmapW > bitmapH) {
            itemWidth = 180;
            itemHeight = 132;
            if (bitmapW / (bitmapH * 1.0f) > 3) {
                bitmapW = bitmapH * 3;
            }
        } else {
            itemWidth = 110;
            itemHeight = 150;
            if (bitmapH / (bitmapW * 1.0f) > 3) {
                bitmapH = bitmapW * 3;
            }
        }
        int sourceW = Tools.dip2px(mContext, itemWidth);
        int sourceH = Tools.dip2px(mContext, itemHeight);
        float ratioW = sourceW / (bitmapW * 1.0f);
        float ratioH = sourceH / (bitmapH * 1.0f);

        // 小于展示大小时按较大的比例放大
        if (ratioW > 1 || ratioH > 1) {
            float ratio = ratioW > ratioH ? ratioW : ratioH;
            bitmapW = (int) (bitmapW * ratio);
            bitmapH = (int) (bitmapH * ratio);
        }
        float ratio2W = finalW / (bitmapW * 1.0f);
        float ratio2H = finalH / (bitmapH * 1.0f);
        float ratioDiv = ratio2H < ratio2W ? ratio2H : ratio2W;
        // Trace taking dip2px as the identity, for 600x200: base 180x132, no upscale since 0.3 and
        // 0.66 are below 1; ratio2W 0.367 is smaller than ratio2H 0.875, so div = 132/200 = 0.66,
        // which is above 0.367 and kept.
        if (ratioDiv == ratio2H) {
            div = sourceW / (bitmapW * 1.0f);
        } else if (ratioDiv == ratio2W) {
            div = sourceH / (bitmapH * 1.0f);
        }

        if (div < ratioDiv) {
            div = ratioDiv;
        }
        // 缩小时不超过最终展示大小
        if (div <= 1) {
            float scaledH = bitmapH * div;
            bitmapH = (int) (scaledH < finalH ? scaledH : finalH);
            float scaledW = bitmapW * div;
            bitmapW = (int) (scaledW < finalW ? scaledW : finalW);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(bitmapW, bitmapH));
    }
}
