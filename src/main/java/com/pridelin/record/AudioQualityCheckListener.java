/*
 * Turns each checkbox into AudioFormat constants and sample sizes in the static RecordParams.
 * StorageInfo.getBytesPerMinute then turns those into the rate shown on AudioQualityActivity.
 */
package com.pridelin.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.widget.CompoundButton;

import com.telrovik.config.RecordParams;
import com.telrovik.util.StorageInfo;

/**
 * Saves the quality checkboxes to the "com_telrovik" preferences and to RecordParams, then refreshes
 * the bytes-per-minute figure.
 */
final class AudioQualityCheckListener implements CompoundButton.OnCheckedChangeListener {
	final AudioQualityActivity audioQualityActivity;

	AudioQualityCheckListener(AudioQualityActivity activity) {
		audioQualityActivity = activity;
	}

	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_stereo: {
			// Checked gives CHANNEL_IN_STEREO and unchecked gives CHANNEL_IN_MONO. The constant
			// itself is stored under key_channel_config.
			int config = isChecked ? AudioFormat.CHANNEL_IN_STEREO
					: AudioFormat.CHANNEL_IN_MONO;
			SharedPreferences prefs = audioQualityActivity.getSharedPreferences(
					"com_telrovik", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("key_channel_config", config);
			editor.commit();
			RecordParams.channelConfig = config;
			// channelCount is derived from the config: the default and mono constants give 1 and
			// anything else gives 2, so checking stereo yields 2.
			switch (config) {
			case AudioFormat.CHANNEL_IN_DEFAULT:
			case AudioFormat.CHANNEL_CONFIGURATION_MONO:
			case AudioFormat.CHANNEL_IN_MONO:
				RecordParams.channelCount = 1;
				break;
			default:
				RecordParams.channelCount = 2;
				break;
			}

			audioQualityActivity.currentRate = StorageInfo
					.getBytesPerMinute();
			audioQualityActivity.rateText
					.setText(audioQualityActivity
							.formatEncoderRate(audioQualityActivity.currentRate));
		}
			// Returns after its own rate refresh, skipping the shared refresh at the end.
			return;

		case R.id.check_16bit: {
			SharedPreferences prefs = audioQualityActivity.getSharedPreferences(
					"com_telrovik", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("key_16bit", isChecked);
			editor.commit();

			// Checked sets ENCODING_PCM_16BIT with 16 bits per sample, and unchecked sets
			// ENCODING_PCM_8BIT with 8.
			if (isChecked) {
				RecordParams.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
				RecordParams.bitsPerSample = 16;
			} else {
				RecordParams.audioFormat = AudioFormat.ENCODING_PCM_8BIT;
				RecordParams.bitsPerSample = 8;
			}
		}
			break;
		}

		// Reached by the 16-bit case and by any other id. The stereo case has already refreshed
		// and returned.
		audioQualityActivity.currentRate = StorageInfo.getBytesPerMinute();
		audioQualityActivity.rateText.setText(audioQualityActivity
				.formatEncoderRate(audioQualityActivity.currentRate));
	}
}
