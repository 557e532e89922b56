/*
 * Lets the user tick several album pictures into one of the shared selection lists in Bimp, up to
 * PublicWay.num of them. onCreate picks the list from the type extra and snapshots it into
 * tempList. init builds the grid over the album, and initListener edits the shared list live as
 * cells are toggled, while isShowOkBt keeps the count badge in step. The finish text keeps those
 * edits and sets LaunchCrowdfundingActivity.isModified; cancel rolls the shared list back to the
 * snapshot and posts an EventBusBean.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalrelix.android.R;
import com.jalrelix.android.adapter.AlbumGridViewAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.EventBusBean;
import com.jalrelix.android.bean.Image.ImageItem;
import com.jalrelix.android.bean.PublicWay;
import com.jalrelix.android.util.AlbumHelper;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.view.JalrelixCommonDialog;

import java.util.ArrayList;

public class SelectPhotoActivity extends MyBaseActivity {
	
	private JalrelixCommonDialog jalrelixCommonDialog;
	
	private AlbumGridViewAdapter gridImageAdapter;
	
	private AlbumHelper helper;
	
	private GridView gridView;
	
	private ArrayList<ImageItem> dataList;

    private TextView tv;
    
    /**
     * This is not a copy but the very Bimp list chosen in onCreate, so every add or remove here is
     * seen by other screens at once.
     */
    ArrayList<ImageItem> alisList;

    /**
     * Snapshot of the selection as it was on entry, used by cancel to restore it.
     */
    ArrayList<ImageItem> tempList;

    private int type;

   Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message whose what is 20000 hides the loading view, posts the same event as cancel
            // and closes the screen.
            switch (msg.what) {
                case 20000:
                    dismissLoading();
                    EventBus.getDefault().post(new EventBusBean("1"));
                    finish();
                    break;
            }
        };
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        // The UPDATE and COMMIT_PROJECT_TYPE types share tempSelectBitmapUpdate. CROWD and any
        // other value use tempSelectBitmap, including the default 0 when the extra is absent.
        switch (type) {
            case ConstantString.SELECT_PHOTO_CROWD:
                middleText.setText(R.string.add_crowdfundphoto_text);
                alisList = Bimp.tempSelectBitmap;
                break;
            case ConstantString.SELECT_PHOTO_UPDATE:
                middleText.setText(R.string.add_crowdfundphoto);
                alisList = Bimp.tempSelectBitmapUpdate;
                break;
            case ConstantString.SELECT_PHOTO_COMMIT_PROJECT_TYPE:
                middleText.setText(R.string.add_crowdfundphoto);
                alisList = Bimp.tempSelectBitmapUpdate;
                break;
            default:
                middleText.setText(R.string.add_crowdfundphoto_text);
                alisList = Bimp.tempSelectBitmap;
                break;
        }
        // The snapshot is taken before init, which may clear alisList, so cancel still restores
        // the entries held on entry.
        tempList = new ArrayList<ImageItem>();
        tempList.addAll(alisList);
        PublicWay.activityList.add(this);
        jalrelixCommonDialog = new JalrelixCommonDialog(this);
        init();
        initListener();
        isShowOkBt();
        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        leftIconText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        leftIconText.setText(R.string.cancel_text);
        rightText.setText(R.string.finish);
        rightText.setOnClickListener(this);
    }

    private void init() {
        helper = AlbumHelper.getHelper();
        helper.init(this);
        dataList = helper.buildImagesBucketList();
        // This is true when the album list is null or empty, and in that case the shared selection
        // is cleared.
        if (dataList != null && dataList.size() < 1 || dataList == null) {
            if (alisList.size() > 0) {
                alisList.clear();
            }
        }
        gridView = (GridView) findViewById(R.id.myGrid);
        gridImageAdapter = new AlbumGridViewAdapter(this, dataList, alisList);
        gridView.setAdapter(gridImageAdapter);
        tv = (TextView) findViewById(R.id.myText);
        gridView.setEmptyView(tv);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn_text:
                finish();
                overridePendingTransition(0, R.anim.pophidden_out_bottom);
                // Undo: refill the shared list from the entry snapshot, dropping every toggle made
                // on this screen.
                alisList.clear();
                for (int i = 0; i < tempList.size(); i++) {
                    alisList.add(tempList.get(i));
                }
                EventBus.getDefault().post(new EventBusBean("1"));
                break;
            case R.id.rightText:
                finish();
                // Finishing keeps the live edits and marks the launch screen as modified.
                LaunchCrowdfundingActivity.isModified = true;
                overridePendingTransition(0, R.anim.pophidden_out_bottom);
                break;
            default:
                break;
        }
    }
    
    public void rootViewPlug(ViewGroup root) {
        root.addView(headView);
    }
    
    private void initListener() {
        gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final RelativeLayout left, int position, ToggleButton button) {

                // At the limit a tap can only deselect. For example, with a limit of 3 and 3
                // chosen, tapping a chosen picture removes it through removeOneData, while tapping
                // any other picture leaves it unchecked and shows the limit dialog. Either way the
                // button is forced off before returning.
                if (alisList.size() >= PublicWay.num) {
                    button.setChecked(false);
                    if (!removeOneData(dataList.get(position))) {
                        showDialog();
                    }
                    return;
                }

                // The toggle state is read before it is flipped. Checked means the picture is
                // already chosen, so it is unchecked and the entry with the same image id is
                // removed; otherwise it is checked and appended.
                if (button.isChecked()) {
                    button.setChecked(false);
                    for (int i = 0; i < alisList.size(); i++) {
                            if (alisList.get(i).getImageId().equals(dataList.get(position).getImageId())) {
                                alisList.remove(i);
                                break;
                            }
                    }
                } else {
                    button.setChecked(true);
                    alisList.add(dataList.get(position));
                }
                isShowOkBt();
            }
        });
    }
    
    public void isShowOkBt() {
        // A size is never negative, so these two branches cover every case: a positive count shows
        // the badge with the number, and zero hides it with GONE.
        if (alisList.size() > 0) {
            rightNumText
                    .setVisibility(View.VISIBLE);
            rightNumText.setText("" + (alisList.size()));
            rightNumImage.setVisibility(View.VISIBLE);
        } else if (alisList.size() == 0) {
            rightNumText
                .setVisibility(View.GONE);  
            rightNumImage.setVisibility(View.GONE);
        }
    }
    
    /**
     * Matches by image id rather than by object identity, removes the first match, refreshes the
     * badge and returns true. False means the item was not chosen.
     */
    private boolean removeOneData(ImageItem imageItem) {
        for (int i = 0; i < alisList.size(); i++) {
            if (alisList.get(i).getImageId().equals(imageItem.getImageId())) {
                alisList.remove(i);
                isShowOkBt();
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void onResume() {
        isShowOkBt();
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    public void showDialog() {
        jalrelixCommonDialog = new JalrelixCommonDialog(mContext);
        // This styled instance is the one kept in the field, shown, and dismissed by the OK
        // button.
        jalrelixCommonDialog = new JalrelixCommonDialog(mContext, R.style.customDialogStyle);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.view_comm_dialog, null);

        TextView tv = (TextView) dialogView.findViewById(R.id.dialog_title);
        Button ok = (Button) dialogView.findViewById(R.id.dialog_button_ok);
        
        // The title formats R.string.selectnum with the limit passed as text.
        tv.setText(getResources().getString(R.string.selectnum, PublicWay.num + ""));
        ok.setText(R.string.meknow);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                    jalrelixCommonDialog.dismiss();
                }
        });

        jalrelixCommonDialog.setContentView(dialogView);
        jalrelixCommonDialog.show();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.pophidden_out_bottom);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_select_photo;
    }
}
