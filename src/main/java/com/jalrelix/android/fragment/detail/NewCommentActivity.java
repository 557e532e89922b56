/*
 * Lets the user write a comment on a project and post it to the server. onCreate reads the project
 * id and title from the launching intent. initView then wires up the text box and the send button.
 * A tap with non-empty text hides the keyboard and calls commit, which posts target, comment and
 * level. On success, commit returns the server's Comment to the caller as the activity result and
 * finishes.
 */
package com.jalrelix.android.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

public class NewCommentActivity extends MyBaseActivity {

    private EditText editText_content;
    private TextView remind_left_input_word;
    private Button btnComment;
    private int projectId = 0;
    private String projectTitle = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id extra leaves projectId at 0, and 0 is then sent as the comment target.
        projectId = getIntent().getIntExtra("id", 0 );
        projectTitle = getIntent().getStringExtra("project_title");
        // Must run after the extras are read, because initView appends projectTitle to the input
        // hint.
        initView();
        leftBtn.setVisibility(View.VISIBLE);
        middleText.setText(R.string.comment);
    }
    
    @Override 
    protected int setLayoutId() {
        return R.layout.activity_new_comment;
    }
    
    private void initView(){
        editText_content = (EditText) findViewById(R.id.editText_content);
        
        // The only input filter is JalrelixInputFilter with 1800; setFilters replaces any filters
        // set on the view from the layout.
        editText_content.setFilters(new JalrelixInputFilter[] { 
                new JalrelixInputFilter(ConstantString.INPUT_LIMIT_COMMENT)});
        editText_content.setHint(getString(R.string.project_commit_tip)+projectTitle);
        remind_left_input_word = (TextView) findViewById(R.id.remind_left_input_word);
        
        Tools.openInput(mContext, editText_content);
        editText_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for a real key event with the Enter key code, which consumes
                // it so Enter does nothing more. IME action buttons deliver a null event, so they
                // return false and get the default handling.
                if (event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        
        btnComment =(Button) findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check goes through StringUtils.isEmpty; when it reports empty, a tip
                // dialog is shown and nothing is sent.
                if(StringUtils.isEmpty(editText_content.getText().toString())){
                    CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(R.string.comment_is_null), R.mipmap.icon_cancel);
                }else{
                    Tools.hideInput(mContext, editText_content);
                    // Comments from this screen always target the project itself, with level 0.
                    commit(editText_content.getText().toString(), projectId, 0);
                }
            }
        });
    }
    
    /**
     * Posts one comment as form fields. target and level are sent as decimal strings, so target 42
     * and level 0 become "42" and "0" in the map.
     */
    public void commit(String comment,int target,int level){
        Response.Listener<Comment> sucessListener = new Response.Listener<Comment>() {
            @Override
            public void onResponse(Comment response) {
                // Both listeners call dismissLoading, so the loading state ends on success and on
                // failure alike.
                dismissLoading();
                Tools.ToastMessage(NewCommentActivity.this, getString(R.string.commit_success), R.mipmap.icon_cancel);
                Intent intent = new Intent();
                // The caller that started this activity for a result gets RESULT_OK and the
                // server's Comment under the key comment.
                intent.putExtra("comment", response);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only loading is dismissed; the activity stays open and the typed text
                // is kept for another try.
                dismissLoading();
            }
        };
        
        Map<String, String> map = new HashMap<String, String>();
        String url = RequestUrl.UPLOAD_PROJECT_REPLY;
        map.put("target", "" + target);
        map.put("comment", comment);
        map.put("level", "" + level);
        GsonRequest<Comment> sr = new GsonRequest<Comment>(Request.Method.POST, map, url,
                Comment.class, sucessListener, errorListener);
        VolleyProxy.getInstance().add(sr, this,
                getString(R.string.commiting));
    }
}
