/*
 * Supplies list rows for the recordings in AudioListController. It reads owner.audioFiles for the
 * row count and each row's file, and owner.selectedFiles for the checked state. Each row shows the
 * name, duration, size and modification time, formatted by the two private helpers. Its checkbox
 * gets an AudioCheckListener that edits the selection. Rows are recycled through an
 * AudioItemHolder kept as the view's tag.
 */
package com.pridelin.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrovik.model.RecordFile;

import java.util.Calendar;

final class RecordListAdapter extends BaseAdapter {

    final AudioListController owner;

    RecordListAdapter(AudioListController owner) {
        this.owner = owner;
    }

    @Override
    public final int getCount() {
        return owner.audioFiles.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AudioItemHolder holder;
        // Sets the shared static currentRecordFile for this row; everything below reads it, so it
        // must be assigned before the rest of the binding.
        AudioListController.currentRecordFile = (RecordFile) owner.audioFiles.get(position);
        // A row is inflated only when the list offers no view to recycle. The holder caches the
        // row's children, and the view keeps the holder as its tag.
        if (convertView == null) {
            holder = new AudioItemHolder();

            convertView = owner.layoutInflater.inflate(R.layout.audio_item_layer, null);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.nameView = (TextView) convertView.findViewById(R.id.audio_name);
            holder.durationView = (TextView) convertView.findViewById(R.id.audio_duration);
            holder.createTimeView = (TextView) convertView.findViewById(R.id.create_time);
            holder.sizeView = (TextView) convertView.findViewById(R.id.audio_size);

            // One listener per inflated view serves every position that view later shows, because
            // it reads the position from the checkbox tag.
            holder.checkBox.setOnCheckedChangeListener(new AudioCheckListener(this));
            convertView.setTag(holder);
        } else {
            holder = (AudioItemHolder) convertView.getTag();
        }
        holder.position = position;
        // The tag must be set before setChecked. If setChecked fires the listener on a recycled
        // row, the listener then reads this row's position, and since the state already matches
        // selectedFiles its add or remove does nothing.
        holder.checkBox.setTag(String.valueOf(position));
        // The background and the checkbox both follow selectedFiles, so the redraw that
        // AudioCheckListener requests updates both.
        if (owner.selectedFiles.contains(AudioListController.currentRecordFile)) {
            convertView.setBackgroundResource(R.drawable.list_item_checked_bg);
        } else {
            convertView.setBackgroundResource(R.drawable.list_item_bg_2);
        }
        holder.checkBox.setChecked(owner.selectedFiles.contains(AudioListController.currentRecordFile));

        holder.nameView.setText(AudioListController.currentRecordFile.fileName);
        holder.durationView.setText(owner.activity.getResources().getString(R.string.duration_)
                + formatTime((int) AudioListController.currentRecordFile.duration));
        long size = AudioListController.currentRecordFile.fileSize;
        // Integer division picks the unit: 1023 gives "1023b", 1536 gives "1kb", 5242880 gives
        // "5mb".
        String sizeStr = (size < 1024l ? size + "b"
                : (size / 1024l < 1024l ? size / 1024l + "kb" : size / 1024l / 1024l + "mb"));
        holder.sizeView.setText(owner.activity.getResources().getString(R.string.size_) + sizeStr);

        holder.createTimeView.setText(formatDate(AudioListController.currentRecordFile.modifiedTime));
        return convertView;
    }

    /**
     * Labels the time as today or yesterday with a padded hh:mm. Otherwise it shows month and day,
     * adding the year on its own line when the year differs. Calendar.MONTH counts from 0, hence
     * the +1.
     */
    private String formatDate(long time) {
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time);
        Calendar curr_c = Calendar.getInstance();
        curr_c.setTimeInMillis(System.currentTimeMillis());

        int curr_year = curr_c.get(Calendar.YEAR);
        int curr_mon = curr_c.get(Calendar.MONTH) + 1;
        int curr_day = curr_c.get(Calendar.DATE);
        // Subtracting one day from a clone crosses month and year ends, so on 1 January the
        // yesterday check matches 31 December of the previous year.
        Calendar yesterday = (Calendar) curr_c.clone();
        yesterday.add(Calendar.DATE, -1);

        int create_year = c2.get(Calendar.YEAR);
        int create_mon = c2.get(Calendar.MONTH) + 1;
        int create_day = c2.get(Calendar.DATE);
        int create_hour = c2.get(Calendar.HOUR_OF_DAY);
        int create_min = c2.get(Calendar.MINUTE);

        // Hours and minutes below 10 get a leading zero, so 9:05 prints as "09:05".
        String create_min_time = create_min >= 10 ? "" : "0";
        String create_hour_time = create_hour >= 10 ? "" : "0";

        String times;

        if (curr_year == create_year && curr_mon == create_mon
                && curr_day == create_day) {
            times = owner.activity.getString(R.string.today_)
                    + create_hour_time + create_hour + ":" + create_min_time
                    + create_min;
        } else if (yesterday.get(Calendar.YEAR) == create_year
                && yesterday.get(Calendar.MONTH) + 1 == create_mon
                && yesterday.get(Calendar.DATE) == create_day) {
            times = owner.activity.getString(R.string.yestoday_)
                    + create_hour_time + create_hour + ":" + create_min_time
                    + create_min;
        } else {
            if (curr_year == create_year) {
                // Same year but neither today nor yesterday: month and day on the first line, time
                // on the second.
                times = create_mon + owner.activity.getString(R.string.month) + create_day
                        + owner.activity.getString(R.string.date) + "\n" + create_hour_time + create_hour + ":"
                        + create_min_time + create_min;
            } else {

                times = create_year + owner.activity.getString(R.string.year) + "\n" + create_mon
                        + owner.activity.getString(R.string.month) + create_day + owner.activity.getString(R.string.date)
                        + "\n" + create_hour_time + create_hour + ":" + create_min_time + create_min;
            }
        }
        return times;
    }

    /**
     * Formats seconds as mm'ss" with both parts padded: 7 gives 00'07" and 125 gives 02'05".
     * Minutes never roll into hours, so 3725 gives 62'05".
     */
    private String formatTime(int seconds) {
        if (seconds < 60) {
            return seconds >= 10 ? "00'" + seconds + "\""
                    : "00'0" + seconds + "\"";
        } else {
            int sec = seconds % 60;
            String m = seconds / 60 >= 10 ? String.valueOf(seconds / 60) : "0" + seconds / 60;
            String s = sec >= 10 ? String.valueOf(sec) : "0" + sec;
            return m + "'" + s + "\"";
        }
    }
}
