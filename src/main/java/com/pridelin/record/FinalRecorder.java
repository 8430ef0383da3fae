/*
 * Hosts the main screen: a two-page ViewPager with the recording panel at index 0 and the audio
 * list at index 1, plus an edit header shown while list items are selected. Recording progress
 * arrives through a content observer on RecordProvider.updateUri, and onDataChanged reads the
 * state row and forwards it to RecordPanel. AudioListController reports selection changes back
 * here and carries out delete, share, rename and select-all. onCreate registers the headset
 * receiver and the observer and starts an update check. onDestroy unregisters them and may stop
 * RecordService depending on the stored state.
 */
package com.pridelin.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrovik.config.RecordSettings;
import com.telrovik.config.VersionChecker;
import com.telrovik.update.UpdateCheckTask;
import com.telrovik.db.ChangeListener;
import com.telrovik.db.RecordProvider;
import com.telrovik.db.TaskObserver;
import com.telrovik.record.HeadsetPlugReceiver;
import com.telrovik.service.RecordService;
import com.telrovik.ui.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class FinalRecorder extends Activity implements OnClickListener, ChangeListener, SelectionListener, RecordCallback {
	
	int currentIndex;
	TaskObserver recordObserver;
	ViewPager viewPager;
	RecorderPagerAdapter pagerAdapter;
	TextView recordTab;
	TextView playTab;
	List pageViews;
	LayoutInflater inflater;
	/**
	 * Created with the activity on the main thread, so tasks posted to it run on that thread.
	 */
	Handler uiHandler = new Handler();
	
	RecordPanel recordController;
	AudioListController playController;
	
	HeadsetPlugReceiver headsetReceiver;
	
	View headView;//头部
	View line1;//下边的线
	View line2;
	/**顶部编辑布局*/
	View editLayer; 					// 编辑状态顶部
	View selectAllParent;				//右上角选中数
	TextView selectedCountText;			// 选中数目

	ImageView renameView; 				// 重命名
	ImageView deleteView; 				// 删除
	ImageView shareView; 				// 分享
	ImageView menuView; 				// 设置、关于
	ImageView hideEditView; 			// 隐藏编辑图标
	
	/**菜单*/
	View menuLayout;					// 菜单布局
	PopupWindow menuPopup;
	TextView gotoSettingText;			// 前往设置
	TextView gotoAboutText;				// 前往关于
	
	/**选择全部*/
	View selectAllLayout;				// 选择全部布局
	PopupWindow selectAllPopup;			
	TextView selectAllText;				// 全部选定
	
	/**
	 * Latest values copied from the state row in onDataChanged; only the fields read in the
	 * current state are refreshed.
	 */
	private int recordState = 0;//录音状态
	private int totalSize = 0;//总大小
	private int amplitude = 0;//振幅
	private int channelCount = 0;//声道数
	private int frequency = 0;//频率
	private int recordBit = 0;//编码
	private String audioName;//音频名字
	private String audioPath;//音频路径
	
	@Override
	public void onBackPressed() {
		// Back first leaves selection mode; the activity closes only when nothing is selected.
		if (playController.getSelectedCount() > 0) {
			playController.clearSelection();
			editLayer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// While a forced update is pending for a changed version, every click on this screen is
		// swallowed with a toast.
		if (RecordSettings.isForceUpdate(this) && VersionChecker.isVersionChanged(this)) {
			ToastUtil.show(this, getResources().getString(R.string.toast_msg_update_version));
			return;
		}
		switch (v.getId()) {
		case R.id.delete:
			playController.showRemoveDialog();
			break;
		case R.id.share:
			playController.shareAudio();
			break;
		case R.id.rename:
			playController.showRenameDialog();
			break;
		case R.id.menu_list:
			// Created on first use and reused afterwards. Focusable plus outside-touchable with a
			// background lets a tap outside or the back key close it.
			if(menuPopup == null ){
				menuPopup = new PopupWindow(this);
				menuPopup.setContentView(menuLayout);
				menuPopup.setWidth(LayoutParams.WRAP_CONTENT);
				menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
				menuPopup.setFocusable(true);
				menuPopup.setBackgroundDrawable(new BitmapDrawable());
				menuPopup.setOutsideTouchable(true);
			}
			// Dropped below the menu icon, shifted down by the popupwindow_yoff dimension.
			menuPopup.showAsDropDown(menuView, 0, getResources().getDimensionPixelOffset(R.dimen.popupwindow_yoff));
			break;
		case R.id.text_record:
			viewPager.setCurrentItem(0);
			break;
		case R.id.text_play:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_num_selected_parent://选择全部
			// Built lazily on the first tap; its select-all entry routes back into this onClick.
			if(selectAllPopup == null){
				selectAllLayout = inflater.inflate(R.layout.popun_select_all, null);
				selectAllText = (TextView) selectAllLayout.findViewById(R.id.select_all);
				selectAllText.setOnClickListener(this);
				selectAllPopup = new PopupWindow(this);
				selectAllPopup.setContentView(selectAllLayout);
				selectAllPopup.setWidth(LayoutParams.WRAP_CONTENT);
				selectAllPopup.setHeight(LayoutParams.WRAP_CONTENT);
				selectAllPopup.setFocusable(true);
				selectAllPopup.setBackgroundDrawable(new BitmapDrawable());
				selectAllPopup.setOutsideTouchable(true);
			}
			selectAllPopup.showAsDropDown(selectAllParent, 0, getResources().getDimensionPixelOffset(R.dimen.popupwindow_yoff));
			// The label is refreshed each time the popup opens, so it reads clean-all when
			// everything is already selected.
			if(playController.isAllSelected()){
				selectAllText.setText(R.string.clean_all);
			}else{
				selectAllText.setText(R.string.select_all);
			}
			break;
		case R.id.select_all://全/反选
			selectAllPopup.dismiss();
			// Toggles the selection: all selected becomes none, and anything less becomes all.
			playController.setSelectAll(!playController.isAllSelected());
			break;
		case R.id.goto_setting:
			// menuPopup exists here because these two entries only live inside its content view.
			menuPopup.dismiss();
			Intent setting = new Intent(FinalRecorder.this, SettingActivity.class);
			startActivity(setting);
			break;
		case R.id.goto_about:
			menuPopup.dismiss();
			Intent about = new Intent(FinalRecorder.this, AboutActivity.class);
			startActivity(about);
			break;
		case R.id.hide_edittop:
			playController.clearSelection();
			editLayer.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Resources res = getResources();
		// A fresh default Configuration, with font scale 1 among its values, replaces the
		// resources' current one, so sizing no longer follows the system setting.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		
		File dir = new File("/sdcard/finalrecord/media/");
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		pageViews = new ArrayList();
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The observer gets the UI handler and this activity as its ChangeListener; it is
		// registered further down.
		recordObserver = new TaskObserver(uiHandler);
		recordObserver.setListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		recordController = new RecordPanel(this);
		playController = new AudioListController(this);
		recordController.attachCallback(this);
		playController.attach(this);
		
		// The order of adding sets the page indices: recording panel first, audio list second,
		// matching the tab clicks.
		pageViews.add(recordController.createView(inflater));
		pageViews.add(playController.createView(inflater));
		
		pagerAdapter = new RecorderPagerAdapter(this, pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.view_pager_page_margin));
		
		recordTab = (TextView) findViewById(R.id.text_record);
		playTab = (TextView) findViewById(R.id.text_play);
		line1 = findViewById(R.id.line_1);
		line2 = findViewById(R.id.line_2);
		headView = findViewById(R.id.head);
		
		editLayer = findViewById(R.id.layer_edit);
		selectAllParent = findViewById(R.id.tv_num_selected_parent);
		selectedCountText = (TextView) findViewById(R.id.tv_num_selected);
		renameView = (ImageView) findViewById(R.id.rename);
		deleteView = (ImageView) findViewById(R.id.delete);
		shareView = (ImageView) findViewById(R.id.share);
		menuView = (ImageView) findViewById(R.id.menu_list);
		hideEditView = (ImageView) findViewById(R.id.hide_edittop);
		menuLayout = inflater.inflate(R.layout.menu_layout, null);
		gotoSettingText = (TextView) menuLayout.findViewById(R.id.goto_setting);
		gotoAboutText = (TextView) menuLayout.findViewById(R.id.goto_about);
		
		renameView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		selectAllParent.setOnClickListener(this);
		menuView.setOnClickListener(this);
		gotoSettingText.setOnClickListener(this);
		gotoAboutText.setOnClickListener(this);
		hideEditView.setOnClickListener(this);
		
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		recordTab.setOnClickListener(this);
		playTab.setOnClickListener(this);
		
		headsetReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);
        /*加载配置*/
        RecordSettings.loadSettings(this);
		// notifyForDescendants is true, so changes to child URIs of updateUri also reach the
		// observer.
		getContentResolver().registerContentObserver(RecordProvider.updateUri, true, recordObserver);
		/*检查更新*/
		UpdateCheckTask task = new UpdateCheckTask(this, true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://setup.vendor.example/recording.xml");
		}else{
			task.execute("http://setup.vendor.example/recording.xml");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver and observer registered in onCreate.
		unregisterReceiver(headsetReceiver);
		if(recordObserver != null){
			getContentResolver().unregisterContentObserver(recordObserver);
		}
		
		if(recordController != null){
			// The panel's own receiver is unregistered through its activity field.
			recordController.activity.unregisterReceiver(recordController.receiver);
			Cursor cursor = recordController.activity.getContentResolver().query(RecordProvider.updateUri, null, null, null, null);
			// With a state row present, the service is stopped only when the state is above
			// stateValues[4], the value onDataChanged treats as saving; at or below it the service
			// keeps running. With no row, the service is always stopped.
			if (cursor != null && cursor.moveToNext()) {
				int state = cursor.getInt(cursor.getColumnIndex("state"));
				if (state > RecordProvider.stateValues[4]) {
					Intent intent = new Intent(recordController.activity, RecordService.class);
					recordController.activity.stopService(intent);
				}
				cursor.close();
			} else {
				Intent intent = new Intent(recordController.activity, RecordService.class);
				recordController.activity.stopService(intent);
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if(playController != null){
			playController.dismissRenameDialog();
		}
		if(menuPopup != null){
			menuPopup.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
		// Open popups are closed so that none outlives the paused window.
		if(menuPopup != null && menuPopup.isShowing()){
			menuPopup.dismiss();
		}
		
		if(selectAllPopup != null && selectAllPopup.isShowing()){
			selectAllPopup.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Refreshed every time the screen returns to the foreground.
		recordController.refreshFreeTime();
	}
	
	
	/***************************************************************************************/
	/****************************** interface *********************************************/
	/***************************************************************************************/
	
	@Override
	public final void onDataChanged() {
		// Reads stateUri rather than the observed updateUri, and acts on the first row only.
		Cursor cursor = getContentResolver().query(RecordProvider.stateUri, null, null, null, null);
		if(cursor != null && cursor.moveToNext()){
			recordState = cursor.getInt(cursor.getColumnIndex("state"));
			// For stateValues[0], shows the new file name, then writes stateValues[1] back so that
			// later notifications take the progress branch.
			if(recordState == RecordProvider.stateValues[0]){
				recordController.showRecordingFile(cursor.getString(cursor.getColumnIndex("audioname")));
				ContentValues values = new ContentValues();
				values.put("state", RecordProvider.stateValues[1]);
				getContentResolver().update(RecordProvider.stateUri, values, null, null);
			}else if(recordState == RecordProvider.stateValues[1]){
				// For stateValues[1], 'total' is stored as text and parsed to an int, the rest are
				// read as ints, and all are passed to the panel together.
				audioName = cursor.getString(cursor.getColumnIndex("audioname"));
				totalSize = Integer.valueOf(cursor.getString(cursor.getColumnIndex("total")));
				amplitude = cursor.getInt(cursor.getColumnIndex("amplitude"));
				channelCount = cursor.getInt(cursor.getColumnIndex("channelCount"));
				frequency = cursor.getInt(cursor.getColumnIndex("frequence"));
				recordBit = cursor.getInt(cursor.getColumnIndex("record_bit"));
				recordController.onRecordingUpdate(totalSize, channelCount, frequency, recordBit, amplitude);
			}else if(recordState == RecordProvider.stateValues[4]){
				recordController.showSavingDialog();
			}else if(recordState == RecordProvider.stateValues[5]){
				boolean isMTP = cursor.getInt(cursor.getColumnIndex("isMTP")) == 1;
				audioPath = cursor.getString(cursor.getColumnIndex("audiopath"));
				recordController.onRecordFinished(audioPath, isMTP, 0);
			}else if (recordState == RecordProvider.stateValues[6]){//录音停止
				recordController.onRecordFinished("", false, 1);
			}
		}
		// The cursor is closed whether or not a row was found.
		if(cursor != null){
			cursor.close();
		}
	}

	@Override
	public void onRecordSaved(String path, boolean isMTP) {
		// Posting makes RecordSuccessTask run on the main thread, whatever thread reports the
		// save.
		uiHandler.post(new RecordSuccessTask(this, path, isMTP));
	}

	
	/****************************************************************************************************/
	/******************************* 编辑状态改变接口 ***************************************************/
	/****************************************************************************************************/
	@Override
	public final void onSelectionChanged(int selected) {
		// Zero hides the edit header. Otherwise the header is shown with the count; for example, 3
		// builds txt_selected + "3" + ge. Rename is offered only when exactly one item is
		// selected.
		if(selected == 0){
			editLayer.setVisibility(View.GONE);
		}else{
			editLayer.setVisibility(View.VISIBLE);
			String msg = getResources().getString(R.string.txt_selected);
			String ge = getResources().getString(R.string.ge);
			selectedCountText.setText(msg + selected + ge);
			if(selected > 1){
				renameView.setVisibility(View.GONE);
			}else{
				renameView.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public final void onSelectionCleared() {
		// Hides the header without touching the count text, which is rewritten on the next nonzero
		// selection.
		editLayer.setVisibility(View.GONE);
	}
	
}
