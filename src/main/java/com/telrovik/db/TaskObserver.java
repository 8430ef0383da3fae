/*
 * Relays content-change notifications to one ChangeListener. The Handler given to the constructor
 * decides which thread onChange, and so the listener, runs on, and while no listener is set,
 * changes are ignored.
 */
package com.telrovik.db;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 
 * 监听数据变化
 * 
 */
public final class TaskObserver extends ContentObserver {
    private ChangeListener listener;
	public TaskObserver(Handler handler) {
		super(handler);
	}

    /**
     * 设置监听
     * @param listener
     */
    public final void setListener(ChangeListener listener){
       this.listener = listener;
    }

	@Override
	public final void onChange(boolean selfChange) {
	    super.onChange(selfChange);
	   if(listener != null){
		   listener.onDataChanged();
	   }
	}
}
