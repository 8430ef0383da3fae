/*
 * Settings screen for the two wake-lock modes and the MTP, notify and record checkboxes. onCreate
 * loads the current RecordParams values into the views and only then attaches the listeners, so
 * those first setChecked calls do not reach them. Both keep-wake rows share one radio dialog, and
 * wakeLockIndex records which row opened it.
 */
package com.pridelin.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrovik.config.RecordParams;
import com.telrovik.ui.FrequencyDialogs;

public class SetOtherActivity extends Activity implements View.OnClickListener {
	/**
	 * Radio ids in mode order, so wakeLockButtons[i] stands for mode i. wakeLockMode and
	 * playWakeLockMode are used directly as indexes and must lie between 0 and 2.
	 */
	final int[] wakeLocationIds = { R.id.wake_loca_1, R.id.wake_loca_2,
			R.id.wake_loca_3 };
	/**
	 * One label per wake mode, indexed by RecordParams.wakeLockMode in onCreate.
	 */
	final int[] wakeScreenLabels = { R.string.wake_screen_,
			R.string.wake_screen_dim, R.string.wake_screen_bright };
	View backButton;
	View keepWakeRecordView;
	View keepWakePlayView;
	View mtpItemView;
	View notifyItemView;
	View wakeLockView;
	TextView text2Label;
	TextView wakeScreenLabel;
	TextView wakeLockTitle;
	TextView wakeLockCancel;
	/**
	 * 0 when the record row opened the dialog, 1 when the play row did.
	 */
	int wakeLockIndex = 0;
	RadioButton[] wakeLockButtons = new RadioButton[3];
	RadioGroup wakeLockGroup;
	AlertDialog wakeLockDialog;
	CheckBox mtpCheckBox;
	CheckBox notifyCheckBox;
	CheckBox recordCheckBox;
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new SettingsCheckListener(
			this);
	RadioGroup.OnCheckedChangeListener radioChangeListener = new WakeLockRadioListener(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			finish();
		}
			break;
		case R.id.check_mtp_item: {
			// Tapping the whole row flips its checkbox, which fires checkedChangeListener.
			mtpCheckBox.setChecked(!mtpCheckBox.isChecked());
		}
			break;
		case R.id.check_notify_item: {
			notifyCheckBox.setChecked(!notifyCheckBox.isChecked());
		}
			break;
		// The wake-lock dialog's cancel text has the id cancel and uses this listener.
		case R.id.cancel: {
			wakeLockDialog.dismiss();
		}
			break;
		case R.id.keepwake_record:
		case R.id.keepwake_play: {
			// Set before the title and pre-check, so both use the row that was tapped.
			wakeLockIndex = v.getId() == R.id.keepwake_record ? 0 : 1;
			wakeLockTitle.setText(wakeLockIndex == 0 ? R.string.wake_title_record : R.string.keepwake_play);
			// Pre-checks the row's current mode before the dialog appears. This can fire
			// radioChangeListener, which is attached to the group in onCreate.
			wakeLockButtons[wakeLockIndex == 0 ? RecordParams.wakeLockMode : RecordParams.playWakeLockMode].setChecked(true);

			// On first use the dialog is only created through FrequencyDialogs.createDialog. show
			// is called here only on later taps, which reuse the same dialog.
			if (wakeLockDialog == null) {
				wakeLockDialog = FrequencyDialogs.createDialog(this,
						wakeLockView);
			} else {
				wakeLockDialog.show();
			}
		}
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.universal);

		backButton = findViewById(R.id.back);
		keepWakeRecordView = findViewById(R.id.keepwake_record);
		keepWakePlayView = findViewById(R.id.keepwake_play);
		wakeScreenLabel = (TextView) findViewById(R.id.text_1);
		text2Label = (TextView) findViewById(R.id.text_2);
		mtpItemView = findViewById(R.id.check_mtp_item);
		notifyItemView = findViewById(R.id.check_notify_item);
		mtpCheckBox = (CheckBox) findViewById(R.id.check_MTP);
		notifyCheckBox = (CheckBox) findViewById(R.id.check_notify);
		recordCheckBox = (CheckBox) findViewById(R.id.check_record);
		// Inflated once and reused for every opening of the wake-lock dialog.
		wakeLockView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.wake_lock_list, null);
		wakeLockGroup = (RadioGroup) wakeLockView
				.findViewById(R.id.wake_lock_group);

		// Fills wakeLockButtons in wakeLocationIds order, so each index matches its mode.
		for (int i = 0; i < wakeLockButtons.length; i++) {
			wakeLockButtons[i] = (RadioButton) wakeLockView
					.findViewById(wakeLocationIds[i]);
		}

		wakeLockTitle = (TextView) wakeLockView.findViewById(R.id.title);
		wakeLockCancel = (TextView) wakeLockView.findViewById(R.id.cancel);
		// Attached before any button is checked, so the pre-check in onClick reaches it.
		wakeLockGroup.setOnCheckedChangeListener(radioChangeListener);
		wakeLockCancel.setOnClickListener(this);

		// Shows the label for the record wake mode, so mode 2 gives wake_screen_bright.
		wakeScreenLabel.setText(wakeScreenLabels[RecordParams.wakeLockMode]);

		backButton.setOnClickListener(this);
		keepWakePlayView.setOnClickListener(this);
		keepWakeRecordView.setOnClickListener(this);
		notifyItemView.setOnClickListener(this);
		mtpItemView.setOnClickListener(this);

		// Applied before the listeners below are attached, so these calls do not reach
		// checkedChangeListener.
		mtpCheckBox.setChecked(RecordParams.useMtp);
		notifyCheckBox.setChecked(RecordParams.showNotify);
		recordCheckBox.setChecked(RecordParams.checkRecord);

		mtpCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		notifyCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		recordCheckBox.setOnCheckedChangeListener(checkedChangeListener);
	}
}
