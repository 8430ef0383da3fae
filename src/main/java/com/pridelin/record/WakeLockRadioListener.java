package com.pridelin.record;

import android.content.SharedPreferences;
import android.widget.RadioGroup;
import com.telrovik.config.RecordParams;

final class WakeLockRadioListener implements
		RadioGroup.OnCheckedChangeListener
{
	final SetOtherActivity activity;
	WakeLockRadioListener(SetOtherActivity setOtherActivity) {
		activity = setOtherActivity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Any checked id other than the first or third button gives 1, so id stays within 0..2.
		int id = 1;
		switch (checkedId)
		{
		case R.id.wake_loca_1:
			id = 0;
			break;
		case R.id.wake_loca_3:
			id = 2;
			break;
		}
		int o = 0;
		// Redraws all three buttons; wakeLockButtons needs at least three entries.
		while (o < 3)
		{
			if (o == id)
				activity.wakeLockButtons[o].setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.btn_radio_checked, 0);
			else
				activity.wakeLockButtons[o].setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.btn_radio_uncheck, 0);
			o++;
		}
		// wakeLockIndex picks the setting being edited: 0 saves the record mode and its label,
		// anything else the play key.
		if (activity.wakeLockIndex == 0)
		{
			RecordParams.wakeLockMode = id;
			SharedPreferences.Editor editor = activity.getSharedPreferences(
					"com_telrovik", 0).edit();
			editor.putInt("key_wake_lock_record", id);
			editor.commit();
			activity.wakeScreenLabel.setText(activity.wakeScreenLabels[id]);
		}
		else
		{
			RecordParams.playWakeLockMode = id;
			SharedPreferences.Editor editor = activity.getSharedPreferences(
					"com_telrovik", 0).edit();
			editor.putInt("key_wake_lock_play", id);
			editor.commit();
		}
		if (activity.wakeLockDialog != null)
		{
			activity.wakeLockDialog.dismiss();
		}
	}

}
