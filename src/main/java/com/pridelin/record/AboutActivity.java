/*
 * Shows the About screen. The back button closes it. The check-new button starts an
 * UpdateCheckTask against a fixed update descriptor address. The remaining promotion entries each
 * open one fixed web page through an ACTION_VIEW intent. onCreate wires every button to the single
 * onClick switch, including the two inside an inflated dialog layout.
 */
package com.pridelin.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.telrovik.update.UpdateCheckTask;

public class AboutActivity extends Activity implements OnClickListener {

	View backButton;
	TextView checkNewButton;
	View qrcodeButton;
	View nixibaButton;
	View flashButton;
	View compassButton;
	TextView moreButton;
	
	boolean hasChecked = false;
	/**
	 * Guards onClick so that a new update check starts only while this flag is false.
	 */
	boolean isChecking = false;
	View updateDialogView;
	TextView updateButton;
	TextView unupdateButton;
	
	DialogInterface.OnCancelListener cancelListener = new AboutCancelListener(this);
	

	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Every registered view routes here; ids not listed fall through to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.check_new:
			if(!isChecking){
				// The second argument is false here, whereas the main screen passes true when it
				// checks on launch.
				UpdateCheckTask task = new UpdateCheckTask(this, false);
				// From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared
				// serial thread, so the thread pool executor keeps this check from queueing behind
				// other tasks. Older versions run execute in parallel anyway.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://setup.vendor.example/recording.xml");
				}else{
					task.execute("http://setup.vendor.example/recording.xml");
				}
			}
			break;
		// All five promotion entries share one destination page.
		case R.id.qrcode:
		case R.id.nixiba:
		case R.id.flash:
		case R.id.compass:
		case R.id.more:
			Intent intent_give = new Intent();
	        intent_give.setAction(Intent.ACTION_VIEW);
	        Uri content_url = Uri.parse("http://app.vendor.example/");
	        intent_give.setData(content_url);
	        startActivity(intent_give);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the platform throws
		// because content is already installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		backButton = findViewById(R.id.back);
		checkNewButton = (TextView) findViewById(R.id.check_new);
		qrcodeButton = findViewById(R.id.qrcode);
		nixibaButton = findViewById(R.id.nixiba);
		flashButton = findViewById(R.id.flash);
		compassButton = findViewById(R.id.compass);
		moreButton = (TextView) findViewById(R.id.more);
		
		// The dialog layout is inflated up front and left detached, so its two buttons can be
		// wired below.
		updateDialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		unupdateButton = (TextView) updateDialogView.findViewById(R.id.unupdate);
		updateButton = (TextView) updateDialogView.findViewById(R.id.update);
		
		backButton.setOnClickListener(this);
		qrcodeButton.setOnClickListener(this);
        nixibaButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        compassButton.setOnClickListener(this);
        checkNewButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		unupdateButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
