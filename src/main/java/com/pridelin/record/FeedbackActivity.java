/*
 * Collects a feedback message and sends it off the main thread. On send, an empty message only
 * shows a toast. Otherwise the soft keyboard is hidden, a full-width waiting dialog is shown
 * (built once, then reused) and a new thread runs FeedbackSendTask with the text. The handler,
 * cancel listener and send task are each constructed with this activity, which exposes state such
 * as sendCancelled and waitDialog through package-private fields.
 */
package com.pridelin.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.ui.InputMethodLinearLayout;
import com.telrovik.ui.ToastUtil;

/**
 * 用户反馈
 */
public class FeedbackActivity extends Activity implements OnClickListener{

	InputMethodLinearLayout resizeLayout;
	boolean sendCancelled = false;
	
	Handler feedbackHandler = new FeedbackHandler(this);
	EditText contentEdit;
	View backView;
	ImageView sendView;
	Dialog waitDialog;
	DialogInterface.OnCancelListener cancelListener = new FeedbackCancelListener(this);
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send:
			String msg = contentEdit.getText().toString();
			// TextUtils.isEmpty is true only for null or zero length, so a message made only of
			// spaces passes this check.
			if(TextUtils.isEmpty(msg)){
				ToastUtil.show(this, getResources().getString(R.string.not_content_show));
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The window token is null when the field is not attached to a window; the hide call
			// is skipped then.
			if (contentEdit != null && contentEdit.getWindowToken() != null) {
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			}
			if(waitDialog == null){
				Dialog dialog = new Dialog(FeedbackActivity.this,R.style.wait_dialog);
				dialog.setContentView(R.layout.wait_dialog);
				TextView text = (TextView) dialog.findViewById(R.id.wait_msg);
				text.setText(getResources().getString(R.string.sending));
				WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
				// Forces the dialog window to match the screen width.
				attr.width = WindowManager.LayoutParams.MATCH_PARENT;
				dialog.getWindow().setAttributes(attr);
				dialog.setOnCancelListener(cancelListener);
				dialog.show();
				waitDialog = dialog;
			}else{
				waitDialog.show();
			}
			
			// Each tap starts its own thread, carrying the message text captured at the time of
			// the tap.
			new Thread(new FeedbackSendTask(this,msg)).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pixel format is set before super.onCreate; requestWindowFeature must still come
		// before setContentView.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		
		resizeLayout = (InputMethodLinearLayout) findViewById(R.id.resize);
		backView = findViewById(R.id.back);
		contentEdit = (EditText) findViewById(R.id.edittext);
		sendView = (ImageView) findViewById(R.id.send);
		backView.setOnClickListener(this);
		sendView.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
