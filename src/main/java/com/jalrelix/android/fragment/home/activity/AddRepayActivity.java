/*
 * Shows the PayOff entries saved through SaveUtil in a list inside a ScrollView, and lets the user
 * add new entries or edit existing ones in RepaySettingActivity. The add row and each list item
 * both open that screen with REQUEST_CODE. When it returns RESULT_OK or 1002, the shared list is
 * emptied, refilled from storage and the adapter is notified. The list is the one handed to the
 * adapter, so it is changed in place rather than replaced. A transparent help page opens on start
 * and again from the right title button, and the protocol text opens the funding-rules page.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.adapter.RepayAddedAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.jalrelix.android.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddRepayActivity extends MyBaseActivity implements View.OnClickListener{

    private RelativeLayout rl_add_one_repay;
    private ListViewForScrollView list_add_repay;
    private RepayAddedAdapter adapter;
    /**
     * Add and edit launches share this code, so onActivityResult handles both the same way.
     */
    private final int REQUEST_CODE = 102;
    private TextView agree_protocol;
    private VolleyProxy volleyProxy;     //异步请求
    boolean isAddRepay = false; //是否新增了回报，新增后滚动到底部
    private ScrollView scroll_view;
    /**
     * Created on the UI thread with the activity; its only use is to defer the scroll to the
     * bottom until after the list has relaid out.
     */
    private Handler handler = new Handler();

    /**
     * ListView数据
     */
    List<PayOff> list = new ArrayList<PayOff>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();

        leftBtn.setVisibility(View.VISIBLE);
        leftIconText.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.INVISIBLE);

        middleText.setText(R.string.add_repay);
        leftBtn.setOnClickListener(this);
        rl_add_one_repay.setOnClickListener(this);

        /*** 常见问题相关 */
        rightBtn.setImageResource(R.drawable.ico_doubt_select);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
    }

    public void initview(){

        // Runs before the adapter exists, so this call only fills list and skips the notify
        // branch; the adapter created below then starts with the stored entries.
        getPayoff();
        list_add_repay = (ListViewForScrollView)findViewById(R.id.list_add_repay);
        agree_protocol = (TextView) findViewById(R.id.agree_protocol);
        agree_protocol.setText(Html.fromHtml("添加回报前请仔细阅读《<u>拨款规则</u>》"));
        scroll_view = (ScrollView)findViewById(R.id.scroll_view);
        adapter = new RepayAddedAdapter(AddRepayActivity.this , list);
        list_add_repay.setAdapter(adapter);

        if(list != null){
            list_add_repay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The entry and its index let RepaySettingActivity edit that item; any change
                    // comes back through onActivityResult.
                    bundle.putParcelable("repay_info" , list.get(position));
                    bundle.putInt("position" , position);
                    startActivityForResul(AddRepayActivity.this ,RepaySettingActivity.class, bundle ,REQUEST_CODE);
                }
            });
        }
        rl_add_one_repay = (RelativeLayout)findViewById(R.id.rl_add_one_repay);
        agree_protocol.setOnClickListener(this);
        // The help page opens over this screen every time the activity is created.
        showRepayWebView();
    }

    /**
     * 读取序列化已添加的回报
     */
    public void getPayoff(){
        SaveUtil.getIntance();
        if(SaveUtil.getObject(mContext) != null){
            // addAll appends, so a caller that reloads must empty list first or the entries
            // repeat; the stored object is cast unchecked to a PayOff list.
            list.addAll((Collection<? extends PayOff>)(List)SaveUtil.getObject(mContext));
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
            if(isAddRepay){
                // Posting delays fullScroll until the list has laid out the new row, so the scroll
                // reaches it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    /**
     * 以透明网页显示回报说明
     */
    private void showRepayWebView(){
        Bundle bundle = new Bundle();
        bundle.putString("url", RequestUrl.REPAY_URL_H5);
        startActivity(mContext, TransparentWebView.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_add_one_repay:
                // Adding is allowed only while fewer than REPAY_NUM_LIMIT entries exist; once the
                // count reaches the limit, a toast shows instead.
                if(list != null && list.size() < ConstantString.REPAY_NUM_LIMIT || list == null){
                    Intent intent = new Intent(mContext ,RepaySettingActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }else{
                    Tools.ToastMessage(mContext, getString(R.string.repay_num_limit),
                            R.mipmap.icon_cancel);
                }
                break;
            case R.id.leftBtn:
                finish();
                break;
            case R.id.agree_protocol:
                Bundle bundle = new Bundle();
                bundle.putString("url" , RequestUrl.PAYRULE_H5);
                bundle.putString("title" , getString(R.string.appropriation_rules));
                startActivity(mContext ,WebViewActivity.class ,bundle);
                break;
            case R.id.rightBtn:     //查看常见问题
                showRepayWebView();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002: 新增了回报
        if(requestCode == REQUEST_CODE && (resultCode == RESULT_OK || resultCode == 1002)){
            // Cleared because getPayoff appends: with 2 entries shown and 3 now stored, the reload
            // gives 3 rather than 5.
            if(list != null && list.size()>0){
                list.clear();
            }
            // Only a new entry (1002) scrolls to the bottom; an edit (RESULT_OK) leaves the scroll
            // position as it is.
            isAddRepay = resultCode == 1002;      //已添加回报，非修改回报数据
            getPayoff();
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_add_repay;
    }
}
