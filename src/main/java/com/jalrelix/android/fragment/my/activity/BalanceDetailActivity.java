/*
 * Shows one balance record, fetched by the id passed in the intent. onCreate hides the root view
 * and calls setView, which returns at once while item is null. getData's success listener stores
 * the record, shows the root and calls setView again. That call fills the amount, the optional
 * project row and help button, and one row per field. A failed request closes the screen.
 */
package com.jalrelix.android.fragment.my.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.BlanceItem;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BalanceDetailActivity extends MyBaseActivity implements
        OnClickListener {
    RelativeLayout root;
    LinearLayout detailLayout;
    BlanceItem item;
    private LayoutInflater mInflater;
    private TextView money_text;
    private TantuCommomView project_name;
    private boolean isFirst = true;

    @Override
    protected int setLayoutId() {
        return R.layout.my_balance_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
        setView();
        getData();
    }

    public void getData() {
        VolleyProxy proxy = VolleyProxy.getInstance();
        Response.Listener<BlanceItem> listener = new Response.Listener<BlanceItem>() {
            @Override
            public void onResponse(BlanceItem response) {
                dismissLoading();
                // When isDetory is set, a response that arrives late leaves the views untouched.
                if (isDetory) {
                    return;
                }
                item = response;
                root.setVisibility(View.VISIBLE);
                setView();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError it) {
                dismissLoading();
                // Any error closes the screen, whose root is still hidden, rather than leaving it
                // blank.
                finish();
            }
        };
        Map<String, String> map = new HashMap<String, String>();
        // The record id defaults to 0 when the intent has none, and it is sent as a string in the
        // formatted URL.
        map.put("id", "" + getIntent().getIntExtra("id", 0));
        String todoItemUrl = proxy.formatUrl(RequestUrl.ACCOUNT_BALANCE_DETAILE,
                map);
        GsonRequest<BlanceItem> getData = new GsonRequest<>(
                todoItemUrl, BlanceItem.class,
                listener, errorListener);
        proxy.add(getData, this);
    }

    private void findView() {
        root = (RelativeLayout) findViewById(R.id.root_view);
        root.setVisibility(View.GONE);
        money_text = (TextView) findViewById(R.id.money_text);
        project_name = (TantuCommomView) findViewById(R.id.project_name);
        detailLayout = (LinearLayout) findViewById(R.id.balance_detail_layout);
    }

    private void setView() {
        if (item == null) {
            return;
        }
        // Type 6, and type 5 with project_id 0, have no project to link, so the row is hidden.
        // Otherwise the row shows the title and opens the project on tap.
        if (item.getType() == 6 || (item.getType() == 5 && item.getProject_id() == 0)) {
            project_name.setVisibility(View.GONE);
        } else {
            project_name.setRightText(item.getProject_title());
            project_name.setRightTextColor(R.color.text_middle_color);
            project_name.setOnClickListener(this);
        }

        // A pay_type above 2 shows rightBtn, which opens the pay rules page.
        if (item.getPay_type() > 2) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setImageResource(R.drawable.ico_doubt_select);
            rightBtn.setOnClickListener(this);
        }

        money_text.setText(getString(R.string.money_units) + item.getMoney());

        // Builds detail.size() + 3 rows: row 0 is the type, row 1 the status, then one row per
        // detail entry, and the time last. With 2 entries, rows 2 and 3 are details and row 4 is
        // the time. Each call adds rows, so the null check above is what keeps the first call from
        // onCreate from adding any.
        for (int i = 0; i < item.getDetail().size() + 3; i++) {
            // Inflated with root as parent only for layout parameters (attachToRoot is false),
            // then added to detailLayout.
            RelativeLayout ll = (RelativeLayout) getLayoutInflater().inflate(
                    R.layout.two_text_view, root, false);
            TextView left = (TextView) ll.findViewById(R.id.left_text);
            TextView tv_content = (TextView) ll.findViewById(R.id.right_text);
            if (i == 0) {
                left.setText(getString(R.string.type));
                tv_content.setText(item.getTypeH());
            }
            if (i == 1) {
                left.setText(getString(R.string.status));
                // The status is used as an index into balance_status_list, so it must lie within
                // that array.
                tv_content.setText(""
                        + getResources().getStringArray(R.array.balance_status_list)[item
                        .getStatus()]);
            }

            if (1 < i && i < item.getDetail().size() + 2) {
                BlanceItem.detaile detile = item.getDetail().get(i - 2);
                left.setText(detile.getK());
                tv_content.setText(detile.getV());
            }

            if (i == item.getDetail().size() + 2) {
                left.setText(getString(R.string.time));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                L.e("" + System.currentTimeMillis());
                // time is in seconds, and multiplying by 1000L gives milliseconds as a long. It is
                // formatted in the device's default time zone.
                tv_content.setText(sdf.format(new Date(item.getTime() * 1000L)));
            }
            detailLayout.addView(ll);

        }
        middleText.setText(getString(R.string.balance_detail));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.project_name:
                Bundle bundle = new Bundle();
                // Both screens get the same project id. When isMy returns true for the project's
                // uid, the sponsor view opens; otherwise the supporter view opens.
                bundle.putInt("id", item.getProject_id());
                if (SaveUtil.getIntance().isMy(item.getProject_uid())) {

                    startActivity(this, ProjectDetailSponsorActivity.class,
                            bundle);

                } else {
                    startActivity(this, ProjectDetailSupporterActivity.class,
                            bundle);

                }
                break;

            case R.id.rightBtn:
                Bundle bun = new Bundle();
                // Opens the pay rules page that explains this record's pay_type; the button is
                // only visible when pay_type is above 2.
                bun.putString("url", RequestUrl.PAYRULE_H5);
                bun.putString("title",
                        getString(R.string.appropriation_rules));
                startActivity(mContext, WebViewActivity.class, bun);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
