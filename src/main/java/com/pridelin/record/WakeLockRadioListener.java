/*
 * Handles a choice in a three-button wake-lock group. The checked id becomes a mode from 0 to 2,
 * and the three buttons are redrawn so only the chosen one shows the checked image. The mode is
 * then saved as the record or play setting, chosen by the activity's wakeLockIndex, and the dialog
 * is closed. It uses several activity fields, which must be set before the group fires.
 */
package com.pridelin.record;

import android.content.Context;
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
		// Any checked id other than the first or third button gives 1, so mode stays within 0..2.
		int mode = 1;
		switch (checkedId)
		{
		case R.id.wake_loca_1:
			mode = 0;
			break;
		case R.id.wake_loca_3:
			mode = 2;
			break;
		}
		// Assumes wakeLockButtons holds at least three buttons. For example, mode 2 gives only the
		// third button the checked drawable.
		int i = 0;
		while (i < 3)
		{
			if (i == mode)
				activity.wakeLockButtons[i].setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.btn_radio_checked, 0);
			else
				activity.wakeLockButtons[i].setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.btn_radio_uncheck, 0);
			i++;
		}
		// Index 0 selects the record setting. Any other value selects playback, which updates no
		// label.
		if (activity.wakeLockIndex == 0)
		{
			RecordParams.wakeLockMode = mode;
			SharedPreferences.Editor editor = activity.getSharedPreferences(
					"com_telrovik", Context.MODE_PRIVATE).edit();
			editor.putInt("key_wake_lock_record", mode);
			editor.commit();
			// wakeScreenLabels is indexed by mode, so it needs at least three entries.
			activity.wakeScreenLabel.setText(activity.wakeScreenLabels[mode]);
		}
		else
		{
			RecordParams.playWakeLockMode = mode;
			SharedPreferences.Editor editor = activity.getSharedPreferences(
					"com_telrovik", Context.MODE_PRIVATE).edit();
			editor.putInt("key_wake_lock_play", mode);
			editor.commit();
		}
		// The null check lets the choice be handled when no dialog has been created.
		if (activity.wakeLockDialog != null)
		{
			activity.wakeLockDialog.dismiss();
		}
	}

}
