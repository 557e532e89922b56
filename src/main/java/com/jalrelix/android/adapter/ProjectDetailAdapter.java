/*
 * Shows project comments and update posts as list rows, and lets the user answer them through a
 * bottom popup that posts to the server. getView fills each row from a Comment: type 1 rows show
 * comment and ctime text, type 2 rows show content, time text and up to three images, and every
 * row lists its sub-comments as lines of text. Tapping the reply icon or a sub-comment line stores
 * the row in currentId and goes through the showWindow overloads. The send button calls commit,
 * whose response either inserts a new top entry or adds to the sub list of the row at currentId.
 */
package com.jalrelix.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.commonview.MyPopupWindow;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.fragment.home.activity.ImageActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over a shared comment list. It is also the click listener for every visible reply icon,
 * and it finds the row again from the position stored in the icon's tag.
 */
public class ProjectDetailAdapter extends BaseAdapter implements View.OnClickListener {

    private VolleyProxy mVolleyProxy;
    private List<Comment> homeList;
    private LayoutInflater mInflater;
    /**
     * Held as the concrete activity because getView and commit read its myProject, its
     * dismissLoading and its two-argument startActivity.
     */
    private ProjectDetailActivity mContext;
    /**
     * Parent of the last row bound in getView. The four-argument showWindow anchors the popup to
     * it, so a popup can only open after at least one row has been bound.
     */
    private ViewGroup mParent;
    private MyPopupWindow mPopupWindow;
    private TextView mText;
    /**
     * Row position whose reply is being written. It is set before the popup opens and read again
     * when the server answers, so it must still point at the same comment by then.
     */
    private int currentId = 0;
    /**
     * Switches getView and onClick between the rules for the viewer's own content and the rules
     * for someone else's.
     */
    private boolean isMy;
    ImageLoaderRequest loder;

    /**
     * Popup views are inflated once on the first showWindow and reused on later calls; only the
     * send listener and the window are rebuilt each time.
     */
    View  popupView;
    EditText mEditText;
    Button sendButton;

    /**
     * Keeps the caller's list object itself, not a copy, so the entries commit adds also show up
     * in the caller's list.
     */
    public ProjectDetailAdapter(ProjectDetailActivity context, List<Comment> list, XListView xListView){

        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.homeList = list;
        loder = ImageLoaderRequest.getImageLoaderRequest();
        mVolleyProxy = VolleyProxy.getInstance();
        this.mXListView = xListView;

    }

    /**
     * Sets isMy; call notifyDataSetChanged afterwards so rows already bound pick up the new reply
     * rules.
     */
    public void setUid(boolean isMy){
        this.isMy = isMy;
    }

    @Override
    public int getCount() {
        return homeList.size();
    }

    @Override
    public Object getItem(int i) {
        return homeList.get(i);
    }

    /**
     * The position doubles as the id, so ids are only stable until the list is changed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {

        // Recycled rows keep the visibility, listeners and child views of whatever row they showed
        // before, so every branch below sets each part explicitly.
        final Comment item = homeList.get(position);

        View v;
        if(null == convertView){

            v = mInflater.inflate(R.layout.project_detail_comment_item, parent, false);

        }else{

            v = convertView;

        }

        TextView userNameText = (TextView) ViewHolder.get(v, R.id.user_name_text);
        TextView commentText = (TextView) ViewHolder.get(v, R.id.comment_text);
        TextView timeText = (TextView) ViewHolder.get(v, R.id.time_text);
        CircleImageView iconImg = (CircleImageView)ViewHolder.get(v, R.id.left_img);
        mText = userNameText;
        loder.get(iconImg, item.getUser().getAvatar());
        userNameText.setText(item.getUser().getUname());

        // Type 1 reads the comment and ctime fields; any other type falls back to content and
        // time.
        if(item.getType() == 1) {

            commentText.setText(item.getComment());
            timeText.setText(item.getCtimeH());

        }else {

            commentText.setText(item.getContent());
            timeText.setText(item.getTimeH());
        }

        final ImageView replyImg = (ImageView) ViewHolder.get(v, R.id.reply_img);
        // onClick reads this position back out of the tag to find the Comment again.
        replyImg.setTag(position);

        mParent = parent;

        final LinearLayout imageContent = (LinearLayout) ViewHolder.get(v, R.id.image_layout);

        final LinearLayout imageContent1 = (LinearLayout) ViewHolder.get(v, R.id.image_layout_1);

        final ImageView imageOne = (ImageView) ViewHolder.get(v, R.id.image_one);

        final ImageView image1 = (ImageView) ViewHolder.get(v, R.id.image1);
        final ImageView image2 = (ImageView) ViewHolder.get(v, R.id.image2);
        final ImageView image3 = (ImageView) ViewHolder.get(v, R.id.image3);

        // Passes the source of every image, not just the three shown, to ImageActivity. The tapped
        // view picks the start index: image_one and image1 both give 0, image2 gives 1, image3
        // gives 2, and any other id leaves -1.
        View.OnClickListener imageListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                ArrayList<String> srcList = new ArrayList<>();
                for(int i =0;i<item.getImages().size();i++) {
                    srcList.add((item.getImages().get(i)).getSrc());
                }
                bundle.putStringArrayList("srcList", srcList);

                int index = -1;
                switch (view.getId()){
                    case R.id.image_one:
                        index = 0;
                        break;

                    case R.id.image1:
                        index = 0;
                        break;
                    case R.id.image2:
                        index =1;
                        break;
                    case R.id.image3:
                        index =2;
                        break;
                }
                bundle.putInt("srcItem",index);
                mContext.startActivity(mContext, ImageActivity.class,bundle);

            }
        };

        // Only type 2 rows with an image list show images. One image goes into the large single
        // view sized by getDetailResizeLayout, two or more go into the grid row, and zero images
        // hide both layouts.
        if(item.getImages() != null && item.getType()== 2) {

            if(item.getImages().size()==1&& item.getType()== 2){

                imageContent.setVisibility(View.GONE);
                getDetailResizeLayout((int)(item.getImages().get(0)).getW(), (int)(item.getImages().get(0)).getH(), imageOne);
                imageOne.setOnClickListener(imageListener);
                imageContent1.setVisibility(View.VISIBLE);

                ImageDisplayUtil.getInstance().getOnebigImage((item.getImages().get(0)).getSrc(), imageOne);

            }else if(item.getImages().size() > 1  && item.getType()== 2){
                imageContent1.setVisibility(View.GONE);
                imageContent.setVisibility(View.VISIBLE);

                // Only the first three images get a slot; later ones are still reachable by
                // swiping in ImageActivity because srcList holds all of them.
                for (int i=0;i<item.getImages().size();i++){

                    int imageW = (int)(item.getImages().get(i)).getW();
                    int imageH = (int)(item.getImages().get(i)).getH();

                    if(i==0){
                        ImageDisplayUtil.getInstance().getImage((item.getImages().get(i)).getSrc(), image1);
                        image1.setVisibility(View.VISIBLE);
                        image1.setOnClickListener(imageListener);
                    }else if(i==1){
                        ImageDisplayUtil.getInstance().getImage((item.getImages().get(i)).getSrc(), image2);
                        image2.setVisibility(View.VISIBLE);
                        image2.setOnClickListener(imageListener);
                    }else if(i==2){
                        ImageDisplayUtil.getInstance().getImage((item.getImages().get(i)).getSrc(), image3);
                        image3.setVisibility(View.VISIBLE);
                        image3.setOnClickListener(imageListener);
                    }

                }

                // With two images the loop never reaches image3, so it is hidden here so that a
                // recycled row does not keep a third image.
                if(item.getImages().size() < 3){
                    image3.setVisibility(View.GONE);
                }else {
                    image3.setVisibility(View.VISIBLE);
                }


            }else {
                imageContent.setVisibility(View.GONE);
                imageContent1.setVisibility(View.GONE);
            }
        }else {

            imageContent.setVisibility(View.GONE);
            imageContent1.setVisibility(View.GONE);
        }

        // The reply icon is shown for the owner's type 1 comments, or for another user's type 2
        // updates when the viewer is logged in and the project status is PROJECT_DOING. Every
        // other case hides it, including a null myProject.
        if(item.getType() == 1 && isMy){

            replyImg.setVisibility(View.VISIBLE);
            replyImg.setOnClickListener(this);

        }else if(item.getType() == 2 && !isMy && SaveUtil.getIntance().isLogin()){

            if(mContext.myProject!=null) {
                if (mContext.myProject.getStatus() == ProjectDetailActivity.PROJECT_DOING) {
                    replyImg.setVisibility(View.VISIBLE);
                    replyImg.setOnClickListener(this);
                }else {
                    replyImg.setVisibility(View.GONE);
                }

            }else {

                replyImg.setVisibility(View.GONE);
            }


        }else {

            replyImg.setVisibility(View.GONE);

        }


        LinearLayout replyContent = (LinearLayout)ViewHolder.get(v, R.id.reply_layout);



        if(item.getSub() != null && item.getSub().size() > 0) {

            replyContent.setVisibility(View.VISIBLE);
            // Removes the reply lines left over from the last binding of this recycled row before
            // new lines are added.
            replyContent.removeAllViewsInLayout();

            for (int i = 0; i < item.getSub().size(); i++) {
                TextView replyText = (TextView) mInflater.inflate(R.layout.text_view, parent, false);

                final Comment subComment = item.getSub().get(i);
                // With a target user, the line reads sender, reply word, target, colon, text;
                // without one it reads sender, colon, text. If the sender is also null the line
                // stays empty.
                if (subComment.getTo_user() != null && subComment.getTo_user().getUname() != null) {

                    replyText.setText(subComment.getUser().getUname() + mContext.getString(R.string.reply) + subComment.getTo_user().getUname()
                            + mContext.getString(R.string.colon) + subComment.getComment());
                } else {

                    if(subComment.getUser() != null){
                        replyText.setText(subComment.getUser().getUname() + mContext.getString(R.string.colon) + subComment.getComment());
                    }

                }

                int uid = SaveUtil.getIntance().getSaveUserInt("uid");

                // Owner mode: every line not written by the viewer can be tapped. On a type 1 row
                // this replies to the top comment's user_comment_id with level 1; on an update it
                // answers the line's sender under the update id.
                if (isMy) {

                    if (uid != subComment.getUser().getUid()) {

                        replyText.setTag(position);
                        replyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                currentId = position;

                                if (item.getType() == 1) {

                                    showWindow(false, true, item.getUser_comment_id(), 1);
                                } else {
                                    showWindow(false, false, subComment.getUser().getUid(), item.getProject_update_id());
                                }

                            }
                        });
                        replyText.setBackgroundResource(R.drawable.dynamic_select);
                    }

                } else {


                    // Non-owner mode has two separate checks. The first makes lines tappable on
                    // the viewer's own type 1 comment when someone else wrote them; the second
                    // applies when the line was addressed to the viewer. If both match, the second
                    // listener replaces the first.
                    if(item.getUid() == uid &&item.getType() == 1 && subComment.getUid() != uid){
                        replyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                currentId = position;
                                showWindow(true, item.getUser_comment_id(), 1);

                            }
                        });
                        replyText.setBackgroundResource(R.drawable.dynamic_select);

                    }

                    if(subComment.getTo_user()!=null && subComment.getTo_user().getUid() == uid) {
                        replyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                currentId = position;

                                showWindow(false, subComment.getUser().getUid(), item.getProject_update_id());

                            }
                        });
                        replyText.setBackgroundResource(R.drawable.dynamic_select);
                        replyText.setTag(position);
                    }

                }
                replyContent.addView(replyText);

            }

        }else {
            replyContent.setVisibility(View.GONE);
        }

        // Opens the poster's personal page, passing uid and name.
        iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putInt("uid",item.getUser().getUid());
                bundle.putString("name",item.getUser().getUname());
                mContext.startActivity(mContext, PersonalHomepageActivity.class,bundle);

            }
        });

        return v;

    }


    /**
     * Entry used from row taps; it always passes true for isComment.
     */
    public void showWindow(boolean isReply,int id, int pid){

        showWindow(true,isReply,id,pid);

    }

    /**
     * Does nothing when nobody is logged in. isComment is not used further; the popup opens over
     * mParent.
     */
    public void showWindow(boolean isComment,boolean isReply,int id, int pid){

        if (!SaveUtil.getIntance().isLogin()) {
            return;
        }
        showWindow(mParent,isReply,id,pid);

    }

    public void showWindow(View parent,final boolean isReply,final int id, final int pid){

        if(popupView == null){
            LayoutInflater layoutInflater
                    = (LayoutInflater)mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            popupView = layoutInflater.inflate(R.layout.pop_reply, null);
            sendButton = (Button) popupView.findViewById(R.id.send_button);
            mEditText = (EditText) popupView.findViewById(R.id.edit_text);

            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard so it comes up with the popup; the same call runs on first
            // creation and on reuse.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }else {

            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // A new listener is set on every call so that send uses the isReply, id and pid of the
        // latest tap, not those of an earlier one.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spaces are stripped only to test for emptiness; the text is sent as typed. Tabs
                // or newlines alone still count as content because only spaces are removed.
                String content = mEditText.getText().toString().replaceAll(" ","");
                if(content.isEmpty()){
                    CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(R.string.comment_is_null),R.mipmap.icon_cancel);
                }else {

                    commit(isReply, mEditText.getText().toString(),id,pid);
                }
                // The box is cleared both after a send and after an empty warning.
                mEditText.setText("");
            }
        });

        // A new popup window is created on each call around the shared popupView; the field keeps
        // only the newest one, which is the one commit dismisses.
        mPopupWindow = new MyPopupWindow(mContext,
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }
    /**
     * Posts a reply or an update comment, then merges the returned Comment into the list. A
     * projectId of 0 inserts it at the top and scrolls the list to position 2; any other value
     * appends it to the sub list of the row at currentId. The error path only hides the loading
     * indicator, so the popup stays open and the typed text has already been cleared.
     */
    public void commit(boolean isReply,String content,final int id,final int projectId){

        Response.Listener responseListener = new Response.Listener<Comment>() {
            @Override
            public void onResponse(final Comment response) {

                mPopupWindow.dismiss();
                mContext.dismissLoading();
                if(projectId == 0) {
                    homeList.add(0, response);
                    notifyDataSetChanged();
                    mXListView.setSelection(2);
                }else {
                    homeList.get(currentId).getSub().add(response);
                    notifyDataSetChanged();
                }


            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mContext.dismissLoading();
            }
        };

        String url = "";
        Map<String, String> params = new HashMap<String, String>();

        // The same two ints fill different keys. A reply sends id as target and projectId as
        // level, so the row taps that pass 1 land in the append branch. An update comment sends
        // projectId as id and id as to_uid, where the reply icon passes 0.
        if(isReply) {

            url = RequestUrl.UPLOAD_PROJECT_REPLY;
            params.put("target", id + "");
            params.put("comment", content);
            params.put("level", projectId + "");
        }else {

            url = RequestUrl.UPDATE_PROJECT_UPDATE;
            params.put("id", projectId + "");
            params.put("content", content);
            params.put("to_uid", id + "");
        }
        GsonRequest request = new GsonRequest<Comment>(Request.Method.POST, params, url, Comment.class,responseListener, errorListener);
        // VolleyProxy receives the activity and the "committing" text; the listeners above call
        // dismissLoading when the request finishes.
        mVolleyProxy.add(request, mContext, mContext.getString(R.string.commiting));

    }

    @Override
    public void onClick(View view) {

        // The local variable shadows the field; the tag must be the Integer set in getView or the
        // cast fails.
        int currentId = (Integer) view.getTag();
        Comment item = homeList.get(currentId);
        this.currentId = currentId;

        switch (view.getId()){
            case R.id.reply_img:
                // The reply icon of the owner's comment replies to user_comment_id at level 1; the
                // icon of another user's update sends a new comment on it with to_uid 0. No other
                // case opens the popup.
                if(item.getType() == 1 && isMy){
                    showWindow(true,item.getUser_comment_id(),1);
                }else if(item.getType() ==2 && !isMy){
                    showWindow(false,0,item.getProject_update_id());
                }
                break;
        }
    }

    /**
     * Sizes the single-image view from the image's width and height. Aspect ratios beyond 3:1 are
     * first clamped, the image is scaled up to reach a type-based minimum box, and the result is
     * capped at 220 by 175 dip. At one pixel per dip, 1000×100 clamps to 300×100, scales by 1.32
     * to about 396×132, then minRatioImp is 1, so the result is 220 by 132.
     */
    public void getDetailResizeLayout(int BitmapW, int BitmapH, View view) {

        int bitmapW = BitmapW;
        int bitmapH = BitmapH;

        int dealMaxW = Tools.dip2px(mContext, 220);
        int dealMaxH = Tools.dip2px(mContext, 175);

        int actualW;
        int actualH;

        // Landscape images use a 180 by 132 dip minimum, while square and portrait images use 110
        // by 150.
        if (bitmapW > bitmapH) {

            actualW = 180;
            actualH = 132;
            if (bitmapW / 1.0f / bitmapH > 3) {
                bitmapW = 3 * bitmapH;
            }

        } else {

            actualW = 110;
            actualH = 150;
            if (bitmapH / 1.0f / bitmapW > 3) {
                bitmapH = 3 * bitmapW;
            }

        }
        actualW = Tools.dip2px(mContext, actualW);
        actualH = Tools.dip2px(mContext, actualH);

        float minRatio = 1;

        float ratioX = actualW / (bitmapW * 1.f);
        float ratioY = actualH / (bitmapH * 1.f);

        // Scales by the larger ratio so that both sides reach at least the minimum box; images
        // already larger than it are left as they are.
        if (ratioX > 1 || ratioY > 1) {
            minRatio = ratioX > ratioY ? ratioX : ratioY;
            bitmapW *= minRatio;
            bitmapH *= minRatio;
        }

        Log.e("image", "DealImageListener---bitmapW = " + bitmapW + "-----bitmapH = " + bitmapH);

        float ratioW = dealMaxW / (bitmapW * 1.f);
        float ratioH = dealMaxH / (bitmapH * 1.f);

        minRatio = ratioH < ratioW ? ratioH : ratioW;

        float minRatioImp = 1;

        if (minRatio == ratioH) {// 高 适中
            minRatioImp = actualW / (bitmapW * 1.f);
        } else if (minRatio == ratioW) {// 宽超出高
            minRatioImp = actualH / (bitmapH * 1.f);
        }

        // 取较大的ratio
        minRatio = minRatioImp >= minRatio ? minRatioImp : minRatio;

        if (minRatio <= 1) {

            // Each side is capped separately, so a capped side can change the aspect ratio, as the
            // 396 to 220 width in the example above shows.
            bitmapH = (bitmapH * minRatio < dealMaxH) ? (int) (bitmapH * minRatio) : dealMaxH;
            bitmapW = (bitmapW * minRatio < dealMaxW) ? (int) (bitmapW * minRatio) : dealMaxW;

        }

        LinearLayout.LayoutParams imageLayoutparam = new LinearLayout.LayoutParams(
                bitmapW, bitmapH);
        view.setLayoutParams(imageLayoutparam);
    }

    /**
     * List the adapter belongs to; commit scrolls it after inserting a new top-level entry.
     */
    private XListView mXListView;

}
