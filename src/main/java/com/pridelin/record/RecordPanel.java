/*
 * Builds and drives the recorder screen. createView inflates the layout, registers a receiver for
 * the service's status broadcasts, wires the touch, click and stop listeners, and restores a
 * session recorded at RecordProvider.updateUri. The listeners and RecordStatusReceiver read and
 * write this object's package fields directly, chiefly pressed, idle, recording, remainingTime and
 * the views. During a session, onRecordingUpdate refreshes the meter and timer and
 * showSavingDialog marks the panel busy. onRecordFinished puts the views and flags back in the
 * idle state. createView must run before any method that touches a view, and attachCallback must
 * run before a successful finish is reported.
 */
package com.pridelin.record;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.config.RecordParams;
import com.telrovik.util.StorageInfo;
import com.telrovik.db.RecordProvider;
import com.telrovik.service.RecordService;
import com.telrovik.ui.ProgressDialog;
import com.telrovik.ui.SoundView;
import com.telrovik.ui.ToastUtil;

import java.io.File;

public final class RecordPanel {


    /**
     * Button labels, loaded in createView. The listeners and onRecordingUpdate compare the button
     * text against them to tell which state the recorder is in.
     */
    String startText;
    String pauseText;

    /**
     * A click acts only when both pressed and idle are true.
     */
    boolean pressed = true;
    boolean idle = true;
    /**
     * Set while a session is active; StopButtonListener broadcasts stop only when this is true.
     */
    boolean recording = false;
    TextView minuteView;
    TextView secondView;
    TextView recordButton;
    TextView audioNameView;
    TextView freeTimeView;
    /**
     * Registered in createView for the error, success, min and save actions.
     */
    BroadcastReceiver receiver = new RecordStatusReceiver(this);
    /**
     * Treated by formatDuration as a byte count. It is sent as maxSize when recording starts and
     * read back from the provider while a session row exists.
     */
    long remainingTime;
    ProgressDialog savingDialog;
    String continueText;
    SoundView soundView;
    Activity activity;
    TextView fenView;
    TextView miaoView;
    /**
     * Stays at -1 until createView finds a session row.
     */
    int stateCode = -1;
    /**
     * Zero-padding strings, recomputed on each updateTimeDisplay call.
     */
    String minutePrefix;
    String secondPrefix;
    /**
     * Screen bounds of body, cached by RecordTouchListener; a left of 0 means they are not
     * measured yet.
     */
    int top;
    int right;
    int bottom;
    View body;
    TextView messageView;
    int left = 0;
    /**
     * Set by attachCallback and called only when a finish carries result code 0.
     */
    private RecordCallback callback;
    Handler handler;
    Typeface boldTypeface;
    /**
     * Two-slot buffer for getLocationOnScreen, allocated in createView.
     */
    int[] location;
    Typeface thinTypeface;
    ImageView stopButton;


    public RecordPanel(Activity activity) {
        this.activity = activity;
        this.handler = new Handler();
    }

    /**
     * Takes bit depth and sample rate from the arguments but the channel count from RecordParams.
     * Any depth other than 16 prints as 8bit. For example, 16 and 44100 with one channel give PCM,
     * the channel_momo text, "16bit " and "44100 Hz".
     */
    private String describeFormat(int bitDepth, int sampleRate) {
        StringBuilder sb = new StringBuilder();
        sb.append("PCM ");
        if (RecordParams.channelCount == 1) sb.append(activity.getString(R.string.channel_momo));
        else sb.append(activity.getString(R.string.channel_stereo));
        if (bitDepth == 16) sb.append("16bit ");
        else sb.append("8bit ");
        sb.append(sampleRate).append(" Hz");
        return sb.toString();
    }

    /**
     * Same text as describeFormat, with all three values taken from RecordParams.
     */
    private String describeCurrentFormat() {
        StringBuilder sb = new StringBuilder();
        sb.append("PCM ");
        if (RecordParams.channelCount == 1) sb.append(activity.getString(R.string.channel_momo));
        else sb.append(activity.getString(R.string.channel_stereo));
        if (RecordParams.bitsPerSample == 16) sb.append("16bit ");
        else sb.append("8bit ");
        sb.append(RecordParams.sampleRate).append(" Hz");
        return sb.toString();
    }

    /**
     * Converts bytes to seconds by dividing by channels, rate and bytes per sample. With one
     * channel at 44100 Hz and 16 bits that is 88200 bytes a second, so 5292000 bytes gives 60 s,
     * shown as 1 minute 0 seconds. 3725 s shows as 1 hour 2 minutes 5 seconds.
     */
    private String formatDuration(long byteCount) {
        String freetimeStr = "";
        long seconds = byteCount / RecordParams.channelCount / RecordParams.sampleRate / (RecordParams.bitsPerSample / 8);
        if (seconds < 60) freetimeStr = seconds + activity.getString(R.string.second_);
        else if (seconds < 3600) {
            int minutes = (int) (seconds / 60);
            int sec = (int) (seconds % 60);
            freetimeStr = minutes + activity.getString(R.string.minute_) + sec + activity.getString(R.string.second_);
        } else {
           int hours = 0,minutes = 0,sec=0;
            if(seconds>=3600) {
                hours = (int)(seconds/3600);
                minutes = (int)(seconds%3600/60);
                sec = (int)(seconds%3600%60);
            }
            freetimeStr = hours + activity.getString(R.string.hour_)
                    + minutes + activity.getString(R.string.minute_)  + sec + activity.getString(R.string.second_);
        }
        return freetimeStr;
    }

    /**
     * Starts from the media folder's entry count, or 1 if the folder is empty or cannot be listed,
     * and counts up until no matching .wav exists. With 3 entries it tries suffix 3, then 4 if
     * that file exists. The name is returned without an extension.
     */
    public static String newFileName() {
        File folder = new File("/sdcard/finalrecord/media/");
        File[] listFiles = folder.listFiles();
        int fileNum = listFiles == null || listFiles.length == 0 ? 1 : listFiles.length;
        File file = new File("/sdcard/finalrecord/media/" + RecordParams.fileName + "_"
                + fileNum + ".wav");
        while (file.exists()) {
            fileNum++;
            file = new File("/sdcard/finalrecord/media/" + RecordParams.fileName + "_"
                    + fileNum + ".wav");
        }
        return RecordParams.fileName + "_" + fileNum;
    }

    /**
     * The doubled total goes to StorageInfo.calcDuration, and the result is split into padded
     * minutes and seconds. 125 s shows as "02" and "05". Minutes are not capped, so 3700 s shows
     * as "61" and "40".
     */
    private void updateTimeDisplay(int total, int channelCount, int sampleRate, int recordBit) {
        long durationSec = StorageInfo.calcDuration(total * 2, channelCount, sampleRate, recordBit);
        int minutes = 0;
        int seconds = 0;

        if (durationSec < 60)
            seconds = (int) durationSec;
        else {
            minutes = (int) (durationSec / 60);
            seconds = (int) (durationSec % 60);
        }
        if (minutes >= 10) minutePrefix="";
        else minutePrefix= "0";
        if (seconds >= 10) secondPrefix="";
        else secondPrefix="0";
        minuteView.setText(minutePrefix + minutes);
        secondView.setText(secondPrefix + seconds);
    }

    public final View createView(LayoutInflater inflater) {

        // The labels must be loaded before any listener or update compares the button text.
        pauseText = activity.getResources().getString(R.string.txt_pause);
        startText = activity.getResources().getString(R.string.txt_start);
        continueText = activity.getResources().getString(R.string.txt_continue);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telrovik.error");//error happened
        filter.addAction("com.telrovik.success");
        filter.addAction("com.telrovik.min");
        filter.addAction("com.telrovik.save");//saving file
        activity.registerReceiver(receiver, filter);

        View panelView = inflater.inflate(R.layout.record_layer, null);

        body = panelView.findViewById(R.id.record_body);
        recordButton = (TextView) panelView.findViewById(R.id.btn_record);
        minuteView = (TextView) panelView.findViewById(R.id.minute);
        secondView = (TextView) panelView.findViewById(R.id.second);

        fenView = (TextView) panelView.findViewById(R.id.fen);
        miaoView = (TextView) panelView.findViewById(R.id.miao);

        audioNameView = (TextView) panelView.findViewById(R.id.audio_name);
        freeTimeView = (TextView) panelView.findViewById(R.id.free_dish);

        messageView = (TextView) panelView.findViewById(R.id.record_message);
        stopButton = (ImageView) panelView.findViewById(R.id.record_stop);
        stopButton.setBackgroundColor(Color.TRANSPARENT);
        soundView = (SoundView) panelView.findViewById(R.id.sound_num);
        // Filled by RecordTouchListener on the first touch.
        location = new int[2];
        boldTypeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Bold.ttf");
        thinTypeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Thin.ttf");
        minuteView.setTypeface(boldTypeface);
        secondView.setTypeface(thinTypeface);
        body.setOnTouchListener(new RecordTouchListener(this));
        body.setOnClickListener(new RecordButtonListener(this));
        stopButton.setOnClickListener(new StopButtonListener(this));
        // Stop stays inert until a session starts; showRecordingFile or a restored session enables
        // it.
        stopButton.setClickable(false);
        // Initial free space and format; a session row read below may replace them.
        remainingTime = StorageInfo.getAvailableSpace();
        freeTimeView.setText(activity.getResources().getString(R.string.txt_free_time)
                + formatDuration(remainingTime));
        messageView.setText(describeCurrentFormat());

        // A row at updateUri describes a session. When its state is one of the two session states,
        // the panel takes the file name, timer, free space and format from it.
        Cursor updatecur = activity.getContentResolver().query(RecordProvider.updateUri, null, null, null, null);
        if (updatecur != null && updatecur.moveToNext()) {

            stateCode = updatecur.getInt(updatecur.getColumnIndex("state"));
            int total = updatecur.getInt(updatecur.getColumnIndex("total"));
            int channelCount = updatecur.getInt(updatecur.getColumnIndex("channelCount"));
            int sampleRate = updatecur.getInt(updatecur.getColumnIndex("frequence"));
            int recordBit = updatecur.getInt(updatecur.getColumnIndex("record_bit"));
            // The stored name has no extension, so ".wav" is appended for display.
            String procname = updatecur.getString(updatecur.getColumnIndex("audioname")) + ".wav";

            if (stateCode == RecordProvider.stateValues[1] || stateCode == RecordProvider.stateValues[2]) {
                //recording, pause state
                audioNameView.setVisibility(View.VISIBLE);
                audioNameView.setText(procname);
                recording = true;
                stopButton.setClickable(true);
                stopButton.setBackgroundResource(R.drawable.btn_menu_bg);
                stopButton.setImageResource(R.drawable.ic_stop_recorder);
                updateTimeDisplay(total, channelCount, sampleRate, recordBit);
                // maxSize is stored as text and parsed into a long here.
                remainingTime = Long.valueOf(updatecur.getString(updatecur.getColumnIndex("maxSize")));
                freeTimeView.setText(activity.getResources().getString(R.string.txt_free_time)
                        + formatDuration(remainingTime));
                messageView.setText(describeFormat(recordBit, sampleRate));
                // Starts RecordService without extras.
                activity.startService(new Intent(activity, RecordService.class));
            }
            // The restored state picks the label, which decides what the next click does.
            if (stateCode == RecordProvider.stateValues[1]) {
                recordButton.setText(pauseText);
            }else if(stateCode == RecordProvider.stateValues[2]) {
                recordButton.setText(continueText);
            }

        } else {
            // Without a session row, free space and format come from storage and RecordParams.
            remainingTime = StorageInfo.getAvailableSpace();
            freeTimeView.setText(activity.getResources().getString(R.string.txt_free_time)
                    + formatDuration(remainingTime));
            messageView.setText(describeCurrentFormat());
        }
        if (updatecur != null) updatecur.close();
        return panelView;
    }

    /**
     * Clearing idle blocks record clicks until onRecordFinished sets it again and dismisses this
     * dialog. One dialog is created lazily and reused across saves.
     */
    public final void showSavingDialog() {
        idle = false;
        if (savingDialog == null) {
            savingDialog = new ProgressDialog(activity);
        }
        savingDialog.show(activity.getResources().getString(R.string.txt_saving), false);
    }

    /**
     * Progress from the service is ignored while the label is the continue text. maxSound is
     * scaled against 4000 into ten 10% steps: 1000 gives 25% and level 3, 3600 gives level 9, and
     * 4000 or more gives level 10.
     */
    public final void onRecordingUpdate(int total, int channelCount,int sampleRate, int recordBit, int maxSound) {

        if (continueText.equals(recordButton.getText().toString())) return;

        recording = true;

        // The name may still be hidden after onRecordFinished, so the first update shows it again.
        if (audioNameView.getVisibility() == View.INVISIBLE)
            audioNameView.setVisibility(View.VISIBLE);

        int num = 1;
        float percent = maxSound / 4000.0F * 100.0F;
        if (percent <= 10) {
            num = 1;
        } else if (percent <= 20) {
            num = 2;
        } else if (percent <= 30) {
            num = 3;
        } else if (percent <= 40) {
            num = 4;
        } else if (percent <= 50) {
            num = 5;
        } else if (percent <= 60) {
            num = 6;
        } else if (percent <= 70) {
            num = 7;
        } else if (percent <= 80) {
            num = 8;
        } else if (percent <= 90) {
            num = 9;
        } else{
            num = 10;
        }

        soundView.setLevel(num);
        updateTimeDisplay(total, channelCount, sampleRate, recordBit);
    }

    /**
     * The activity must implement RecordCallback, or the cast throws ClassCastException.
     */
    public final void attachCallback(Activity activity) {
        callback = (RecordCallback) activity;
    }

    /**
     * Puts the panel into the recording state for a new file: pause label, file name plus
     * RecordParams.fileSuffix, and an active stop button.
     */
    public final void showRecordingFile(String fileName) {
        recordButton.setText(pauseText);
        recording = true;

        audioNameView.setVisibility(View.VISIBLE);
        audioNameView.setText(fileName + RecordParams.fileSuffix);
        stopButton.setClickable(true);
        stopButton.setBackgroundResource(R.drawable.btn_menu_bg);
        stopButton.setImageResource(R.drawable.ic_stop_recorder);
    }



    /**
     * Resets the panel after any end of a session. resultCode 0 reports the file through the
     * callback, 1 shows record_fail, and any other value (2 from the min broadcast) only resets.
     * The rows at configUri are deleted first.
     */
    public final void onRecordFinished(String path, boolean isMtp, int resultCode) {
        recordButton.setText(startText);
        idle = true;
        recording = false;
        remainingTime= StorageInfo.getAvailableSpace();
        freeTimeView.setText(activity.getResources().getString(R.string.txt_free_time)
                + formatDuration(remainingTime));
        messageView.setText(describeCurrentFormat());
        soundView.setLevel(0);
        minuteView.setText("00");
        secondView.setText("00");
        audioNameView.setVisibility(View.INVISIBLE);
        stopButton.setClickable(false);
        stopButton.setBackgroundColor(Color.TRANSPARENT);
        stopButton.setImageResource(R.drawable.ic_stop_disable_recoder);
        activity.getContentResolver().delete(RecordProvider.configUri, null, null);
        if (savingDialog != null) savingDialog.dismiss();
        if (resultCode == 0) callback.onRecordSaved(path, isMtp);
        else if (resultCode == 1) {
            ToastUtil.show(activity,
                    activity.getResources().getString(R.string.record_fail));
        }
    }

    /**
     * Re-reads free space and format from the session row when there is one, otherwise from
     * storage and RecordParams. Unlike createView, it does not check the state column.
     */
    public final void refreshFreeTime() {
        Cursor updatecur = activity.getContentResolver().query(
                RecordProvider.updateUri, null, null, null, null);
        if (updatecur != null && updatecur.moveToNext()) {
            remainingTime = Long.valueOf(updatecur.getString(updatecur
                    .getColumnIndex("maxSize")));
            int sampleRate = updatecur.getInt(updatecur
                    .getColumnIndex("frequence"));
            int channelCount = updatecur.getInt(updatecur
                    .getColumnIndex("channelCount"));
            int recordBit = updatecur.getInt(updatecur
                    .getColumnIndex("record_bit"));
            freeTimeView.setText(activity.getString(R.string.txt_free_time)
                    + formatDuration(remainingTime));
            messageView.setText(describeFormat(recordBit, sampleRate));
        } else {
            remainingTime = StorageInfo
                    .getAvailableSpace();
            freeTimeView.setText(activity.getString(R.string.txt_free_time)
                    + formatDuration(remainingTime));
            messageView.setText(describeCurrentFormat());
        }

         if (updatecur != null) updatecur.close();

}
}
