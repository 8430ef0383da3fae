/*
 * Each of the three checkbox ids maps to one RecordParams flag and one preference key. The flag is
 * set first and the stored value is read back from it, so both end up holding isChecked.
 */
package com.pridelin.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import com.telrovik.config.RecordParams;

/**
 * Copies each checkbox into a static RecordParams flag and saves it to the "com_telrovik"
 * preferences, so the in-memory and stored values match.
 */
final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Owning activity, used only to open the shared preferences file.
	 */
	final SetOtherActivity activity;

	SettingsCheckListener(SetOtherActivity setOtherActivity) {
		activity = setOtherActivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Ids other than these three leave both the flags and the stored preferences unchanged.
		switch (v.getId()) {
		case R.id.check_record: {
			RecordParams.checkRecord = isChecked;
			SharedPreferences.Editor editor = activity.getSharedPreferences(
					"com_telrovik", Context.MODE_PRIVATE).edit();
			editor.putBoolean("key_is_check_record", RecordParams.checkRecord);
			// commit() writes to disk on the calling thread before returning, and its boolean
			// success result is ignored here.
			editor.commit();
			break;
		}
		case R.id.check_MTP: {
			RecordParams.useMtp = isChecked;
			SharedPreferences.Editor editor = activity.getSharedPreferences(
					"com_telrovik", Context.MODE_PRIVATE).edit();
			editor.putBoolean("key_is_mtp", RecordParams.useMtp);
			editor.commit();
			break;
		}
		case R.id.check_notify: {
			RecordParams.showNotify = isChecked;
			SharedPreferences.Editor editor = activity.getSharedPreferences(
					"com_telrovik", Context.MODE_PRIVATE).edit();
			editor.putBoolean("key_is_notify", RecordParams.showNotify);
			editor.commit();
			break;
		}
		}
	}
}
