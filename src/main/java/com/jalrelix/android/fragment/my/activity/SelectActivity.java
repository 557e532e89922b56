/*
 * Shows a list of options built by Tools.getSelectList from the "select_content" extra, with the
 * "title" extra as the screen title, and returns the tapped option to the caller. The chosen
 * Select goes back under "result" with RESULT_OK and the screen finishes. Both extras are read
 * through getExtras(), so the launching intent must carry a bundle.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.adapter.SelectAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Select;
import com.jalrelix.android.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends MyBaseActivity implements View.OnClickListener {

    private ListView            mListView;
    private SelectAdapter       mAdapter;
    /**
     * initList replaces this empty list with the one from Tools.getSelectList; the click listener
     * reads this field, so it must hold the same list given to the adapter.
     */
    private List<Select>        mList = new ArrayList<>();
    private String              mContent;

    @Override
    protected int setLayoutId() {
        return R.layout.select_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
    }

    private void findView() {
        mContent = getIntent().getExtras().getString("select_content");
        middleText.setText(getIntent().getExtras().getString("title"));

        mListView = (ListView) findViewById(R.id.select_listView);
        initList();
    }

    public void initList(){
        mList = Tools.getSelectList(this, mContent);
        mAdapter = new SelectAdapter(this,mList,false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                Bundle b = new Bundle();
                // Select objects must be Serializable to be put in the Bundle.
                b.putSerializable("result", mList.get(position));
                i.putExtras(b);
                // The result is set before finish, so the caller receives it in onActivityResult.
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }
}
