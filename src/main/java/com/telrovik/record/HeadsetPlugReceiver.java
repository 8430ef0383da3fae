/*
 * Switches the shared RecordParams.recordMode according to the broadcast's microphone extra: 1, or
 * a missing extra, selects the built-in MIC source, and any other value selects CAMCORDER.
 */
package com.telrovik.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;

import com.telrovik.config.RecordParams;

/**
 * 
 * 监测手机耳机插拔
 * 
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int microPhoneState = intent.getIntExtra("microphone", 1);
		if(microPhoneState == 1){
			RecordParams.recordMode = MediaRecorder.AudioSource.MIC;
		}else{
			RecordParams.recordMode = MediaRecorder.AudioSource.CAMCORDER;
		}
	}
}
