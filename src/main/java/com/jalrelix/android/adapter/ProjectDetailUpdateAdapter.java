/*
 * Shows a project's update entries in a list, each with HTML content whose links open an in-app
 * web view, a time, and either one large image or a row of up to three thumbnails. getView rebinds
 * every part of a recycled row, swaps link spans for JalrelixUrlSpan and hooks each image to a
 * listener that opens ImageActivity with the full image list and the tapped index.
 * getDetailResizeLayout sizes the single large image to fit a 328x215 dp box.
 */
package com.jalrelix.android.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.bean.pull.ProjectDynamic;
import com.jalrelix.android.commonview.MyPopupWindow;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.home.activity.ImageActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.List;

public class ProjectDetailUpdateAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, not copied; getView reads each row's content, time and images from it.
     */
    private List<Comment> homeList = null;
    private LayoutInflater mInflater;
    private ProjectDetailActivity mContext;
    private boolean isMy;
    ImageLoaderRequest loder;
    private TextView mText;
    private MyPopupWindow mPopupWindow;
    private ViewGroup mParent;
    private int currentId = 0;
    private VolleyProxy mVolleyProxy;
    private XListView mXListView;

    public ProjectDetailUpdateAdapter(ProjectDetailActivity context, List<Comment> homeList,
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
            convertView = mInflater.inflate(R.layout.project_detail_update_item, parent, false);
        }
        TextView commentText = ViewHolder.get(convertView, R.id.comment_text);
        TextView timeText = ViewHolder.get(convertView, R.id.time_text);

        commentText.setText(item.getContent());
        commentText.setText(Html.fromHtml(item.getContent()));
        // Setting the movement method makes the link spans respond to taps and has TextView keep
        // its text as a Spannable, so the check below sees a Spannable.
        commentText.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置会话聊天超链接
        CharSequence chars = commentText.getText();
        // Each URLSpan is swapped for a JalrelixUrlSpan at the same range, so links open
        // WebViewActivity instead of the default handler. clearSpans also removes any other HTML
        // styling, so only the links keep spans.
        if (chars instanceof Spannable) {
            int end = chars.length();
            Spannable sp = (Spannable) commentText.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(chars);
            style.clearSpans(); // should clear old spans
            for (URLSpan url : urls) {
                // Start and end are read from the original text, which has the same characters as
                // style, so each link keeps its range.
                style.setSpan(new JalrelixUrlSpan(url.getURL()), sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            commentText.setText(style);
        }

        timeText.setText(item.getCtimeH());

        LinearLayout manyImage = ViewHolder.get(convertView, R.id.image_layout);
        LinearLayout oneImageLayout = ViewHolder.get(convertView, R.id.image_layout_1);

        ImageView oneImage = ViewHolder.get(convertView, R.id.image_one);
        ImageView one = ViewHolder.get(convertView, R.id.image1);
        ImageView two = ViewHolder.get(convertView, R.id.image2);
        ImageView thr = ViewHolder.get(convertView, R.id.image3);

        // Built for each bind around this row's item. It sends every image source as srcList,
        // including any past the third that get no thumbnail, and srcItem as the tapped index:
        // image_one and image1 give 0, image2 gives 1, image3 gives 2.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                ArrayList<String> list = new ArrayList<String>();
                int srcItem = 0;
                for (int k = 0; k < item.getImages().size(); k++) {
                    list.add(item.getImages().get(k).getSrc());
                }
                bundle.putStringArrayList("srcList", list);
                switch (view.getId()) {
                    case R.id.image_one:
                        srcItem = 0;
                        break;
                    case R.id.image1:
                        srcItem = 0;
                        break;
                    case R.id.image2:
                        srcItem = 1;
                        break;
                    case R.id.image3:
                        srcItem = 2;
                        break;
                    default:
                        srcItem = -1;
                        break;
                }
                bundle.putInt("srcItem", srcItem);
                mContext.startActivity(mContext, ImageActivity.class, bundle);
            }
        };

        if (item.getImages() != null) {
            if (item.getImages().size() == 1) {
                manyImage.setVisibility(View.GONE);
                int w = (int) item.getImages().get(0).getW();
                int h = (int) item.getImages().get(0).getH();
                // The large image's layout size comes from the image's own width and height, set
                // before the picture is loaded into it.
                getDetailResizeLayout(w, h, oneImage);
                oneImage.setOnClickListener(listener);
                oneImageLayout.setVisibility(View.VISIBLE);
                ImageDisplayUtil.getInstance().getOnebigImage(item.getImages().get(0).getSrc(), oneImage);
            } else if (item.getImages().size() > 1) {
                oneImageLayout.setVisibility(View.GONE);
                manyImage.setVisibility(View.VISIBLE);

                // Only the first three images get a thumbnail; later ones are skipped here.
                for (int i = 0; i < item.getImages().size(); i++) {
                    int w = (int) item.getImages().get(i).getW();
                    int h = (int) item.getImages().get(i).getH();
                    if (i == 0) {
                        ImageDisplayUtil.getInstance().getImage(item.getImages().get(i).getSrc(), one);
                        one.setVisibility(View.VISIBLE);
                        one.setOnClickListener(listener);
                    } else if (i == 1) {
                        ImageDisplayUtil.getInstance().getImage(item.getImages().get(i).getSrc(), two);
                        two.setVisibility(View.VISIBLE);
                        two.setOnClickListener(listener);
                    } else if (i == 2) {
                        ImageDisplayUtil.getInstance().getImage(item.getImages().get(i).getSrc(), thr);
                        thr.setVisibility(View.VISIBLE);
                        thr.setOnClickListener(listener);
                    }
                }
                // With exactly two images the third slot is hidden. Slots one and two are set
                // visible in every pass through this branch, since it needs at least two images.
                if (item.getImages().size() < 3) {
                    thr.setVisibility(View.GONE);
                } else {
                    thr.setVisibility(View.VISIBLE);
                }
            } else {
                // An empty image list hides both layouts, like a null one.
                manyImage.setVisibility(View.GONE);
                oneImageLayout.setVisibility(View.GONE);
            }
        } else {
            manyImage.setVisibility(View.GONE);
            oneImageLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Takes the place of URLSpan so a tap opens WebViewActivity with the link in the url extra.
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
            // super applies the default link look first; the color and underline set next override
            // it.
            super.updateDrawState(ds);
            // 文本设置链接颜色
            ds.setColor(mContext.getResources().getColor(R.color.repay_type));
            ds.setUnderlineText(false);
        }
    }
    @Override
    public void onClick(View view) {
    }

    /**
     * 计算图片大小
     *
     * @param thumbsW
     * @param thumbsH
     * @param view
     */
    public void getDetailResizeLayout(int thumbsW, int thumbsH, View view) {
        //假定图片展示大小（默认一般的动态大小）
        //设置最终展示图片大小---限定长宽最大
        int finalW = Tools.dip2px(mContext, 328);
        // Same steps as the comment adapter's version but with a 328x215 dp final box. Taking
        // dip2px as the identity, 600x200 gets no upscale, ratio2W 0.547 is below ratio2H 1.075,
        // div = 132/200 = 0.66, height 132 and width 396 clamped to 328, giving 328x132.
        int finalH = Tools.dip2px(mContext, 215);

        int bitmapW = thumbsW;
        int bitmapH = thumbsH;
        float div = 1;

        //图片展示大小 默认动态大小
        int itemWidth;
        int itemHeight;
        // Square images fall into the second branch because the test is strict; either way the
        // long side is limited to three times the short side.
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
            // Both sides grow by the larger ratio, so 50x40 against a 180x132 base box becomes
            // 180x144.
            float ratio = ratioW > ratioH ? ratioW : ratioH;
            bitmapW = (int) (bitmapW * ratio);
            bitmapH = (int) (bitmapH * ratio);
        }
        Log.e("image", "DealImageListener---bitmapW = " + bitmapW + "-----bitmapH = " + bitmapH);

        float ratio2W = finalW / (bitmapW * 1.0f);
        float ratio2H = finalH / (bitmapH * 1.0f);
        float ratioDiv = ratio2H < ratio2W ? ratio2H : ratio2W;
        if (ratioDiv == ratio2H) {
            div = sourceW / (bitmapW * 1.0f);
        } else if (ratioDiv == ratio2W) {
            div = sourceH / (bitmapH * 1.0f);
        }

        // div never ends below ratioDiv. For 180x144: ratio2W 1.822, ratio2H 1.493, so ratioDiv is
        // 1.493 and div = 180/180 = 1 is raised to 1.493; being above 1, the size stays 180x144.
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
