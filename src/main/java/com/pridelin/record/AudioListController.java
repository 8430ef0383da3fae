/*
 * Runs the recordings page. It fills a list from the .wav files in the media folder and keeps them
 * in audioFiles, with a second list, selectedFiles, holding the checked entries. The rename,
 * remove and share actions work on that selection. The activity builds it with itself, and
 * createView must run before any other method, because that is where both lists and every view are
 * created. attach must come before a delete finishes, since DeleteFinishTask calls the
 * SelectionListener. Deletion runs on a worker thread, which posts its progress and finish steps
 * back through mainHandler.
 */
package com.pridelin.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.config.RecordSettings;
import com.telrovik.config.VersionChecker;
import com.telrovik.model.RecordFile;
import com.telrovik.model.RecordFileComparator;
import com.telrovik.record.MediaScanner;
import com.telrovik.ui.ProgressDialog;
import com.telrovik.ui.ToastUtil;
import com.telrovik.wav.WavReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AudioListController implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	static RecordFile currentRecordFile;
	/**
	 * Bound to the looper of the thread that constructs the controller. DeleteFilesTask posts its
	 * UI steps here from the worker thread.
	 */
	Handler mainHandler = new Handler();
	int lastIndex = -1;
	int selectedCount = 0;
	/**
	 * Holds every listed RecordFile, and addRecording puts new ones at index 0. The list is raw,
	 * so each read casts.
	 */
	List audioFiles;
	/**
	 * Holds the same RecordFile instances as audioFiles, matched with contains and remove. A
	 * non-empty list means taps toggle rows instead of playing them.
	 */
	List selectedFiles;

	LayoutInflater layoutInflater;
	RecordListAdapter audioAdapter;
	ImageView notSdcardIcon;
	RecordFileComparator audioComparator;

	ListView audioListView;
	View tipLayer;
	TextView tipText;

	TextView renameCancel;
	TextView renameSure;
	View renameView;
	EditText renameEdit;
	Dialog renameDialog;

	ProgressDialog progressDialog;

	View removeView;
	TextView removeOk;
	TextView removeCancel;
	Dialog removeDialog;

	Activity activity;
	InputMethodManager inputMethodManager;
	SelectionListener callback;

	public final int getSelectedCount() {
		return selectedFiles.size();
	}

	/**
	 * Inflates the page and builds both dialog bodies, then fills audioFiles from storage. It also
	 * creates both lists, so calling anything else first would hit null lists.
	 */
	public final View createView(LayoutInflater layoutInflater) {
		audioFiles = new ArrayList();
		selectedFiles = new ArrayList();

		this.layoutInflater = layoutInflater;
		View view = layoutInflater.inflate(R.layout.play_layer, null);

		audioListView = (ListView) view.findViewById(R.id.audio_list);
		audioListView.setSelector(R.color.transparent);
		tipLayer = view.findViewById(R.id.tip_layer);
		tipText = (TextView) view.findViewById(R.id.tip);
		notSdcardIcon = (ImageView) view.findViewById(R.id.not_sdcard);

		// The dialog bodies are inflated without a parent, and showRenameDialog and
		// showRemoveDialog attach them later through setContentView.
		renameView = layoutInflater.inflate(R.layout.rename, null);
		renameEdit = (EditText) renameView.findViewById(R.id.rename_edit);
		renameCancel = (TextView) renameView.findViewById(R.id.cancel);
		renameSure = (TextView) renameView.findViewById(R.id.sure);

		removeView = layoutInflater.inflate(R.layout.remove_audio, null);
		removeOk = (TextView) removeView.findViewById(R.id.remove_ok);
		removeCancel = (TextView) removeView.findViewById(R.id.remove_cancel);

		// The adapter is given this controller, and every later change to either list reaches the
		// screen through notifyDataSetChanged.
		audioAdapter = new RecordListAdapter(this);
		audioListView.setAdapter(audioAdapter);
		audioComparator = new RecordFileComparator();

		audioListView.setOnItemClickListener(this);
		audioListView.setOnItemLongClickListener(this);
		renameCancel.setOnClickListener(this);
		renameSure.setOnClickListener(this);
		removeOk.setOnClickListener(this);
		removeCancel.setOnClickListener(this);

		// Scans only when external storage is mounted. Otherwise the list is hidden and the
		// no-SD-card icon and tip are shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File[] files = new File("/sdcard/finalrecord/media/").listFiles();
			// the folder may not exist yet
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Uses contains rather than endsWith, so a name such as a.wav.bak is listed
					// too.
					if (files[i].getName().contains(".wav")) {
						RecordFile recordFile = new RecordFile();
						recordFile.fileName = files[i].getName();
						// Time and duration start at 0. fileSize is the byte length, which
						// WavReader.readHeader turns into the duration in seconds.
						recordFile.modifiedTime = 0L;
						recordFile.duration = 0L;
						recordFile.filePath = files[i].getPath();
						recordFile.fileSize = files[i].length();
						WavReader.readHeader(recordFile);
						audioFiles.add(recordFile);
					}
				}
			}
			// With no files the list is hidden and the tip reads no_audio. addRecording reverses
			// this when the first recording arrives.
			if (audioFiles.size() == 0) {
				audioListView.setVisibility(View.GONE);
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(R.string.no_audio);
			} else {
				// The list is sorted only here. Later additions go to the top without a resort.
				Collections.sort(audioFiles, audioComparator);
				audioAdapter.notifyDataSetChanged();
			}
		} else {
			audioListView.setVisibility(View.GONE);
			notSdcardIcon.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(R.string.no_sdcard);
		}
		return view;
	}

	/**
	 * The activity must implement SelectionListener, or the cast throws ClassCastException. The
	 * field activity comes from the constructor, not from here.
	 */
	public final void attach(Activity activity) {
		callback = (SelectionListener) activity;
	}

	/**
	 * Builds a RecordFile for a newly saved recording and puts it first in the list. A null path
	 * does nothing. Unlike createView, it sets fileType to 0 and takes modifiedTime from the file.
	 */
	public final void addRecording(String filePath) {
		if (filePath != null) {
			File file = new File(filePath);
			RecordFile recordFile = new RecordFile();
			recordFile.fileName = file.getName();
			recordFile.modifiedTime = 0;
			recordFile.duration = 0L;
			recordFile.fileType = 0;
			recordFile.filePath = file.getPath();
			recordFile.fileSize = file.length();
			// Replaces the 0 assigned above with the file's last-modified time.
			recordFile.modifiedTime = file.lastModified();
			WavReader.readHeader(recordFile);
			audioFiles.add(0, recordFile);
			audioAdapter.notifyDataSetChanged();
			// The tip shows in both the empty state and the no-SD-card state, so checking it
			// covers both before the list is restored.
			if (tipText.getVisibility() == View.VISIBLE) {
				tipText.setVisibility(View.GONE);
				notSdcardIcon.setVisibility(View.GONE);
				audioListView.setVisibility(View.VISIBLE);
			}
			// Scrolls to the new entry at position 0.
			audioListView.setSelection(0);
		}
	}

	/**
	 * Passing true copies every audioFiles entry into selectedFiles in order, and false empties
	 * it. Either way the adapter redraws the checkboxes.
	 */
	public final void setSelectAll(boolean selectAll) {
		if (!selectAll) {
			selectedFiles.clear();
		} else {
			int size = audioFiles.size();
			// Cleared first so entries that are already selected are not added twice.
			selectedFiles.clear();
			for (int i = 0; i < size; i++) {
				selectedFiles.add((RecordFile) audioFiles.get(i));
			}
		}
		audioAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the confirm dialog around removeView on first use and reuses it afterwards. Its
	 * buttons arrive in onClick as remove_ok and remove_cancel.
	 */
	public final void showRemoveDialog() {
		if (removeDialog == null) {
			Dialog dialog = new Dialog(activity, R.style.dialog);
			dialog.setContentView(removeView);
			WindowManager.LayoutParams attributes = dialog.getWindow()
					.getAttributes();
			// The full width only takes effect because the changed attributes are passed back
			// through setAttributes.
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setAttributes(attributes);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			removeDialog = dialog;
		}
		removeDialog.show();
	}

	/**
	 * Does nothing when nothing is selected. Otherwise it prefills the name of the first selected
	 * file with every .wav removed, so memo.wav becomes memo, and selects the text so typing
	 * replaces it.
	 */
	public final void showRenameDialog() {
		if (selectedFiles.size() > 0) {
			String fileName = ((RecordFile) selectedFiles.get(0)).fileName;
			fileName = fileName.replace(".wav", "");
			renameEdit.setText(fileName);
			renameEdit.selectAll();
			if (renameDialog == null) {
				Dialog dialog = new Dialog(activity, R.style.dialog);
				dialog.setContentView(renameView);
				WindowManager.LayoutParams attributes = dialog.getWindow()
						.getAttributes();
				attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
				dialog.getWindow().setAttributes(attributes);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				renameDialog = dialog;
				// The show listener is added only when the dialog is first built, and it raises
				// the keyboard on every show.
				renameDialog.setOnShowListener(showListener);
			}
			renameDialog.show();
		}
	}

	/**
	 * Shares only the first selected file, so an empty selection makes get(0) throw
	 * IndexOutOfBoundsException. A file missing from disk shows not_found_audio_file instead.
	 */
	public final void shareAudio() {
		String filePath = ((RecordFile) selectedFiles.get(0)).filePath;
		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = new File(filePath);
		if (!file.exists()) {
			ToastUtil.show(activity, activity.getResources().getString(
					R.string.not_found_audio_file));
		} else {
			intent.setType("audio/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			activity.startActivity(Intent.createChooser(intent,
					activity.getTitle()));
		}
	}

	/**
	 * Compares sizes only, so it returns true when both lists are empty.
	 */
	public final boolean isAllSelected() {
		return selectedFiles.size() == audioFiles.size();
	}

	public final void clearSelection() {
		selectedFiles.clear();
		audioAdapter.notifyDataSetChanged();
	}

	public final void dismissRenameDialog() {
		if (renameDialog != null) {
			renameDialog.dismiss();
		}
	}

	/**
	 * Handles the four dialog buttons. The ids cancel and sure belong to the rename view, and
	 * remove_ok and remove_cancel belong to the remove view.
	 */
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel: {
			// Clears the text and hides the keyboard before dismissing the dialog.
			renameEdit.setText("");
			inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					renameEdit.getWindowToken(), 0);
			renameDialog.dismiss();
		}
			return;
		case R.id.sure: {
			// The new name is the typed text plus .wav, placed in the media folder, so typing
			// take2 gives take2.wav.
			String newName = renameEdit.getText().toString();
			File newFile = new File("/sdcard/finalrecord/media/" + newName
					+ ".wav");
			// If the target name already exists, a file_name_defined toast is shown and the file
			// is left alone, though the dialog still closes below.
			if (newFile.exists()) {
				ToastUtil.show(activity, activity.getResources().getString(
						R.string.file_name_defined));
			} else {
				File oldFile = new File(((RecordFile) selectedFiles.get(0)).filePath);
				// The RecordFile gets its new path and name only when renameTo succeeds, and the
				// media scanner is then told about the new path. A failed rename changes nothing
				// and shows no message.
				if (oldFile.renameTo(newFile)) {
					((RecordFile) selectedFiles.get(0)).filePath = newFile.getPath();
					((RecordFile) selectedFiles.get(0)).fileName = newName + ".wav";
					new MediaScanner(activity).scan(newFile.getPath(), "audio/*");
				}
			}
			inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					renameEdit.getWindowToken(), 0);

			audioAdapter.notifyDataSetChanged();
			renameDialog.dismiss();
		}
			return;
		case R.id.remove_ok: {
			// The dialog closes before the worker starts. DeleteFilesTask empties selectedFiles
			// while removing the same objects from audioFiles.
			removeDialog.dismiss();
			Thread thread = new Thread(new DeleteFilesTask(this));
			thread.start();
		}
			return;
		case R.id.remove_cancel: {
			removeDialog.dismiss();
		}
			return;
		default:
			break;
		}
	}

	/**
	 * While anything is selected, a tap flips the row's checkbox through its AudioItemHolder.
	 * selectedFiles is not changed directly here.
	 */
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (selectedFiles.size() > 0) {
			AudioItemHolder holder = (AudioItemHolder) view.getTag();
			if (selectedFiles.contains(audioFiles.get(position))) {
				holder.checkBox.setChecked(false);
			} else {
				holder.checkBox.setChecked(true);
			}

		} else {
			if (selectedFiles.contains(audioFiles.get(position))) {
				AudioItemHolder holder = (AudioItemHolder) view.getTag();
				holder.checkBox.setChecked(false);
			} else if (RecordSettings.isForceUpdate(activity)
					&& (VersionChecker.isVersionChanged(activity))) {
				ToastUtil.show(activity, activity.getResources().getString(
						R.string.toast_msg_update_version));
			} else {
				String filePath = ((RecordFile) audioFiles.get(position)).filePath;
				Intent intent = new Intent(Intent.ACTION_VIEW);

				File file = new File(filePath);
				if (!file.exists()) {
					ToastUtil.show(activity, activity.getResources().getString(
							R.string.not_found_audio_file));
				} else {
					Uri uri = Uri.parse("file://" + filePath);
					intent.setDataAndType(uri, "audio/*");
					activity.startActivity(intent);
				}
			}

		}
	}

	/**
	 * Flips the row's checkbox whether or not anything is selected. Returning true marks the long
	 * press as handled, so it is not treated as a tap as well.
	 */
	public final boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		AudioItemHolder holder = (AudioItemHolder) view.getTag();
		if (selectedFiles.contains(audioFiles.get(position))) {
			holder.checkBox.setChecked(false);
		} else {
			holder.checkBox.setChecked(true);
		}
		return true;
	}

	/**
	 * showListener is the one showRenameDialog attaches. Field initializers run before the
	 * constructor body.
	 */
	DialogInterface.OnShowListener showListener = new ShowInputListener(this);
	DialogInterface.OnCancelListener cancelListener = new HideInputListener(this);

	/**
	 * Stores the activity used for dialogs, system services, toasts and intents. Nothing else is
	 * set up until createView runs.
	 */
	public AudioListController(Activity activity) {
		this.activity = activity;
	}

}
