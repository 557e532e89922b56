/*
 * Screen that collects an email address for exporting supporters. onCreate relies on the base
 * class inflating the layout given by setLayoutId before findView looks up the field and the
 * button. Pressing the button with an empty field only shows a toast asking for an email.
 */
package com.jalrelix.android.fragment.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;

public class SupporterExportActivity extends MyBaseActivity {
	private EditText editText;
	private Button button;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		findView();
		middleText.setText(R.string.support_export);
	}
	
	
	private void findView(){
		editText=(EditText)findViewById(R.id.export_edit);
		button=(Button)findViewById(R.id.export_button);
		button.setOnClickListener(itemClick);
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_supporter_export;
	}
	
	View.OnClickListener itemClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.export_button:
				String str=editText.getText().toString();
				if(StringUtils.isEmpty(str)){
					Tools.ToastMessage(SupporterExportActivity.this, getString(R.string.input_email),
							R.mipmap.icon_cancel);
					return;
				}
				break;
			}
		}
	};
}
