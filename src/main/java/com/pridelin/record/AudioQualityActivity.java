/*
 * Lets the user choose the recording sample rate, bit depth and channel mode, and shows the
 * resulting encoder byte rate per minute. Three parallel arrays map one index to a rate, its label
 * and its radio button id in a pop-up list. Picking a button stores the rate in shared preferences
 * and in RecordParams.sampleRate, redraws the radio marks and recomputes the rate text. The 16-bit
 * and stereo check boxes mirror RecordParams and report changes to an AudioQualityCheckListener,
 * while their row views just toggle them.
 */
package com.pridelin.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrovik.config.RecordParams;
import com.telrovik.util.StorageInfo;
import com.telrovik.ui.FrequencyDialogs;

import java.math.BigDecimal;

/**
 * 音频质量
 */
public class AudioQualityActivity extends Activity implements OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Index i here, in sampleRateLabels and in sampleRateViewIds must describe the same rate;
	 * onCheckedChanged hard-codes this same order in its switch.
	 */
	final int[] sampleRates = new int[]{
		44100,
		32000,
		22050,
		16000,
		11025,
		8000
	};
	
	final int[] sampleRateLabels = new int[]{
		R.string.audio_smaple_44,
		R.string.audio_smaple_32,
		R.string.audio_smaple_22,
		R.string.audio_smaple_16,
		R.string.audio_smaple_11,
		R.string.audio_smaple_8
	};
	
	final int[] sampleRateViewIds = new int[]{
		R.id.radio_44,
		R.id.radio_32,
		R.id.radio_22,
		R.id.radio_16,
		R.id.radio_11,
		R.id.radio_8
	};
	/**
	 * Filled in onCreate from the inflated list; entries stay null until then.
	 */
	RadioButton[] rateRadioButtons = new RadioButton[sampleRates.length];
	
	View backView;
	TextView rateText;
	View setHzButton;
	TextView showHzText;
	View gainView;
	View noiseView;
	View echoView;
	View bit16View;
	View stereoView;
	
	CheckBox check16bit;
	CheckBox checkStereo;
	
	RadioGroup frequencyRadioGroup;
	TextView cancelButton;
	View frequencyListView;
	
	AlertDialog frequencyDialog;
 
	/**
	 * Bytes per minute last returned by StorageInfo, as shown in rateText.
	 */
	int currentRate;
	CompoundButton.OnCheckedChangeListener checkChangeListener = new AudioQualityCheckListener(this);
	
	/**
	 * new BigDecimal(double) keeps the exact binary value before rounding half-up to one decimal,
	 * so 2.5234 gives 2.5 and 2.25 gives 2.3.
	 */
	private static double roundOneDecimal(double d) {  
	    BigDecimal bd = new BigDecimal(d);  
	    bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);  
	    return bd.doubleValue();  
	} 
	
	/**
	 * Chooses a unit by dividing by 1024 per step. The middle test uses integer division, so any
	 * rate from 1024 to 1048575 shows as KB: 307200 gives 300.0 KB. 2646000 divides to 2583, so it
	 * goes to MB as 2646000 / 1048576 = 2.52, shown as 2.5.
	 */
	String formatEncoderRate(int rate){
		StringBuilder builder = new StringBuilder();
		if(rate < 1024){
			builder.append(rate);
			builder.append(getResources().getString(R.string.encorder_frequence_b));
		}else if(rate / 1024 < 1024){
			builder.append(roundOneDecimal((double)rate / 1024));
			builder.append(getResources().getString(R.string.encorder_frequence_kb));
		}else {
			builder.append(roundOneDecimal((double)rate / 1024 / 1024));
			builder.append(getResources().getString(R.string.encorder_frequence_mb));
		}
		
		return builder.toString();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Starts at 3 so that an unrecognised id falls back to 16000 Hz.
		int index = 3;
		switch (checkedId) {
		case R.id.radio_44:
			index = 0;
			break;
		case R.id.radio_32:
			index = 1;
			break;
		case R.id.radio_22:
			index = 2;
			break;
		case R.id.radio_16:
			index = 3;
			break;
		case R.id.radio_11:
			index = 4;
			break;
		case R.id.radio_8:
			index = 5;
			break;
		default:
			break;
		}
		
		// Selection is drawn by swapping the right-hand drawable of every button, independent of
		// the radio's own checked look.
		for (int i = 0; i < rateRadioButtons.length; i++) {
			if(i == index){
				rateRadioButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_radio_checked, 0);
			}else{
				rateRadioButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_radio_uncheck, 0);
			}
		}
		
		int rate =sampleRates[index];
		// commit writes synchronously, so the preference is stored before the lines below run.
		SharedPreferences sp = getSharedPreferences("com_telrovik", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("key_sample_rate", rate);
		edit.commit();
		
		// The shared recording parameter is assigned before the byte rate is recomputed two lines
		// down.
		RecordParams.sampleRate = sampleRates[index];
		showHzText.setText(sampleRateLabels[index]);
		//计算编码器速率
		currentRate = StorageInfo.getBytesPerMinute();
		rateText.setText(formatEncoderRate(currentRate));
		// The dialog is still null during the initial selection made in onCreate, so nothing is
		// dismissed then.
		if(frequencyDialog != null){
			frequencyDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.cancel:
			frequencyDialog.dismiss();
			break;
		case R.id.set_Hz:
			// The dialog is built once by FrequencyDialogs.show around the list view and reused on
			// later taps.
			if(frequencyDialog == null){
				frequencyDialog = FrequencyDialogs.show(AudioQualityActivity.this, frequencyListView);
			}else{
				frequencyDialog.show();
			}
			break;
		case R.id.gain:
			break;
		case R.id.noise:
			break;
		case R.id.echo:
			break;
		case R.id.v16_bit:
			// Toggling the box fires checkChangeListener, just as a direct tap on the box would.
			check16bit.setChecked(!check16bit.isChecked());
			break;
		case R.id.stereo:
			checkStereo.setChecked(!checkStereo.isChecked());
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frequency_setting);
		// Requests a 32-bit RGBA window surface.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		setHzButton = findViewById(R.id.set_Hz);
		showHzText = (TextView) findViewById(R.id.show_hz);
		gainView = findViewById(R.id.gain);
		noiseView = findViewById(R.id.noise);
		echoView = findViewById(R.id.echo);
		bit16View = findViewById(R.id.v16_bit);
		check16bit = (CheckBox) findViewById(R.id.check_16bit);
		stereoView = findViewById(R.id.stereo);
		checkStereo = (CheckBox) findViewById(R.id.check_stereo);
		backView = findViewById(R.id.back);
		rateText = (TextView) findViewById(R.id.rate);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frequencyListView = inflater.inflate(R.layout.audio_frequency_list, null);
		frequencyRadioGroup = (RadioGroup) frequencyListView.findViewById(R.id.radiogroup);
		// Buttons are looked up in sampleRateViewIds order, so rateRadioButtons[i] matches
		// sampleRates[i].
		for (int i = 0; i < rateRadioButtons.length; i++) {
			rateRadioButtons[i] = (RadioButton) frequencyListView.findViewById(sampleRateViewIds[i]);
		}
		
		cancelButton = (TextView) frequencyListView.findViewById(R.id.cancel);
		// Registered before the initial selection loop below, so checking the stored rate's button
		// there also runs onCheckedChanged.
		frequencyRadioGroup.setOnCheckedChangeListener(this);
		cancelButton.setOnClickListener(this);
		setHzButton.setOnClickListener(this);
		echoView.setOnClickListener(this);
		gainView.setOnClickListener(this);
		noiseView.setOnClickListener(this);
		// If RecordParams.sampleRate matches none of the six rates, no button is checked and the
		// label keeps its layout text.
		for (int i = 0; i < sampleRates.length; i++) {
			//如果录音参数设置里面此值等于某个枚举值
			if(RecordParams.sampleRate == sampleRates[i]){
				showHzText.setText(sampleRateLabels[i]);
				rateRadioButtons[i].setChecked(true);
				rateRadioButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_radio_checked, 0);
				break;
			}
		}
		
		// The saved state is restored before the listener is attached, so restoring it does not
		// fire the listener.
		check16bit.setChecked(RecordParams.audioFormat == AudioFormat.ENCODING_PCM_16BIT);
		check16bit.setOnCheckedChangeListener(checkChangeListener);
		
		// Both the current and the older stereo constant count as stereo.
		checkStereo.setChecked(RecordParams.channelConfig == AudioFormat.CHANNEL_IN_STEREO || RecordParams.channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO);
		checkStereo.setOnCheckedChangeListener(checkChangeListener);
		
		backView.setOnClickListener(this);
		bit16View.setOnClickListener(this);
		stereoView.setOnClickListener(this);
		
		//计算编码器速率
		currentRate = StorageInfo.getBytesPerMinute();
		// Same computation as after a rate change, run once for the initial display.
		rateText.setText(formatEncoderRate(currentRate));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is closed on pause so it does not stay shown while the activity is in the
		// background.
		if(frequencyDialog != null && frequencyDialog.isShowing()){
			frequencyDialog.dismiss();
		}
	}
}
