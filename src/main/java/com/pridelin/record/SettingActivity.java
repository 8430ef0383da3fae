/*
 * Settings menu in which each entry starts another screen or intent. Quality, general settings,
 * feedback and about open activities of this app, assess opens a store page, share offers plain
 * text through a chooser, and back finishes.
 */
package com.pridelin.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class SettingActivity extends Activity implements View.OnClickListener {
	TextView frequencyView;
	TextView universalView;
	TextView assessView;
	TextView opinionView;
	TextView shareView;
	TextView aboutUsView;
	View backView;

	/**
	 * Sets the window format before super.onCreate, and requests the no-title feature before
	 * setContentView as the platform requires.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layer);

		backView = findViewById(R.id.back);
		frequencyView = (TextView) findViewById(R.id.frequency);
		universalView = (TextView) findViewById(R.id.universal);
		assessView = (TextView) findViewById(R.id.assess);
		opinionView = (TextView) findViewById(R.id.Opinion);
		shareView = (TextView) findViewById(R.id.share);
		aboutUsView = (TextView) findViewById(R.id.about_us);

		frequencyView.setOnClickListener(this);
		assessView.setOnClickListener(this);
		opinionView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		universalView.setOnClickListener(this);
		backView.setOnClickListener(this);
		aboutUsView.setOnClickListener(this);
	}

	/**
	 * One listener serves all seven views, dispatched by view id. Unknown ids do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			finish();
		}
			break;
		case R.id.frequency: {
			Intent freIntent = new Intent(this, AudioQualityActivity.class);
			startActivity(freIntent);
		}
			break;
		case R.id.universal: {
			Intent uniIntent = new Intent(this, SetOtherActivity.class);
			startActivity(uniIntent);
		}
			break;
		case R.id.assess: {
			// ACTION_VIEW needs an app that can handle the URL, or startActivity throws
			// ActivityNotFoundException.
			Uri uri = Uri
					.parse("https://market.android.com/details?id=com.pridelin.ringtones");
			Intent assIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(assIntent);
		}
			break;
		case R.id.Opinion: {
			Intent opinIntent = new Intent(this, FeedbackActivity.class);
			startActivity(opinIntent);
		}
			break;

		case R.id.share: {
			// Sends share_title as the subject and share_content as the text, typed text/plain.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_SUBJECT, this.getResources()
					.getString(R.string.share_title));
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(
					R.string.share_content));
			// The chooser is titled with this activity's title.
			startActivity(Intent.createChooser(share, getTitle()));
		}
			break;

		case R.id.about_us: {
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Only calls through to super.
	 */
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
