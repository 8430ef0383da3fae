/*
 * Background service that records audio into a raw PCM file and keeps the session state. A start
 * command carries the settings as extras; the service stores them as a row through RecordProvider,
 * builds an AudioRecord and calls startRecording, which runs AudioRecordTask on a new thread. When
 * the service is created, onCreate reads that row back and, if its state is RECORD or PAUSE and
 * the raw file still exists, resumes with the same settings. Start, pause and stop broadcasts go
 * to RecordControlReceiver, and copyWaveFile wraps raw PCM in a 44-byte WAV header.
 */
package com.telrovik.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.telrovik.config.RecordParams;
import com.telrovik.db.RecordProvider;
import com.telrovik.record.MediaScanner;
import com.telrovik.ui.ToastUtil;
import com.pridelin.record.FinalRecorder;
import com.pridelin.record.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 
 * 录音服务
 * 
 */
public class RecordService extends Service {
	PowerManager powerManager;
	/**
	 * Created by startRecording only when notifications are on and wakeScreen is 1 or 2;
	 * releaseWakeLock tolerates it being null or already released.
	 */
	PowerManager.WakeLock wakeLock;
	NotificationManager notificationManager; // 通知管理器
	/** 设定最大录音大小 */
	long maxSize;
	/**
	 * Raw PCM target, resolved lazily through getMediaFile("raw") as <audioName>.raw; clearRawFile
	 * resets it so the next start resolves it again.
	 */
	File rawFile;
	/** 音频质量 */
	short recordBit;
	/** 采样频率 */
	int frequence;
	/** 声道数， 1 单声道， 2 双声道 */
	short channelCount;
	/** 音频编码格式 */
	int audioEncoding;
	/** 给定录音声道 */
	int channelMask;
	short[] buffer;
	/** 单次录音读取长度 */
	int bufferSize;
	/** 录音源 */
	int audioSource;
	/**
	 * 1 selects a dim-screen wake lock and 2 a bright one that keeps the screen on a little after
	 * release; any other value takes no wake lock.
	 */
	private int wakeScreen;
	/** 录音已保存总大小 */
	long total;
	/** 文件名称 */
	String audioName;
	/**
	 * Volatile because recordTask reads these flags on its own thread while the service's
	 * callbacks change them.
	 */
	volatile boolean recording = false;
	volatile boolean paused = false;
	/** 是否显示通知 */
	boolean notify = true;
	/** 是否扫描进媒体库 */
	boolean mtpEnabled = false;
	AudioRecord audioRecord;
	/**
	 * Fixed id, so each showNotification replaces the previous notification and onDestroy can
	 * cancel it.
	 */
	int notificationId = 0x2711;
	int state = 0;
	Notification notification;
	MediaScanner scanner;
	/**
	 * Bound to the looper of the thread that constructs the service, which is normally the main
	 * thread.
	 */
	Handler handler = new Handler();

	/**
	 * Package-level access to the private getMediaFile for code that holds a service reference.
	 */
	static File mediaFileOf(RecordService service, String suffix) {
		return service.getMediaFile(suffix);
	}

	/**
	 * Resolves /sdcard/finalrecord/media/<audioName>.<suffix> and rejects any name whose canonical
	 * path leaves that directory; an audioName of "../x" resolves outside it and throws
	 * IllegalArgumentException, and a failure to canonicalise surfaces the same way.
	 */
	private File getMediaFile(String suffix) {
		File dir = new File("/sdcard/finalrecord/media");
		File file = new File(dir, audioName + "." + suffix);
		try {
			// The trailing separator stops a sibling directory such as media2 from passing the
			// prefix test.
			String base = dir.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(base)) {
				throw new IllegalArgumentException("invalid audio name: " + audioName);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return file;
	}
	
	/**
	 * 耳机接入之后则用耳机录音
	 */
	private void updateAudioSource(Context context){
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Checked only when the AudioRecord is about to be built, so plugging in a headset
		// mid-session does not change the source in use.
		if(am.isWiredHeadsetOn()){
			audioSource = MediaRecorder.AudioSource.CAMCORDER;
		}else{
			audioSource = MediaRecorder.AudioSource.MIC;
		}
	}
	
	/**
	 * Registered in onCreate for the start, pause and stop actions and unregistered in onDestroy.
	 */
	BroadcastReceiver controlReceiver = new RecordControlReceiver(this);

	/**
	 * Run on a fresh Thread each time startRecording begins a new session.
	 */
	Runnable recordTask = new AudioRecordTask(this);

	/**
	 * 将原始PCM数据加上WAV文件头写入目标文件
	 */
	static void copyWaveFile(RecordService service, File source, File target)
			throws IOException {
		// Copies in chunks of the service's bufferSize, so initAudioRecord must already have set
		// it.
		byte[] data = new byte[service.bufferSize];
		DataInputStream input = new DataInputStream(new FileInputStream(source));
		DataOutputStream output = null;
		try {
			output = new DataOutputStream(new FileOutputStream(target));
			// Writes the canonical 44-byte header. The RIFF size is the data length plus 36, which
			// is the file size minus the 8-byte RIFF preamble. For 44100 Hz, 2 channels and 16
			// bits, the byte rate is 16*44100*2/8 = 176400 and the block align is 2*16/8 = 4.
			writeString(output, "RIFF");
			writeInt(output, (int) source.length() + 36);
			writeString(output, "WAVE");
			writeString(output, "fmt ");
			// 16 is the fmt chunk length for PCM, and the format tag 1 that follows marks
			// uncompressed PCM.
			writeInt(output, 16);
			writeShort(output, (short) 1);
			writeShort(output, service.channelCount);
			writeInt(output, service.frequence);
			writeInt(output, service.recordBit * service.frequence * service.channelCount / 8);
			writeShort(output, (short) (service.channelCount * service.recordBit / 8));
			writeShort(output, service.recordBit);
			writeString(output, "data");
			writeInt(output, (int) source.length());
			int read;
			// Copies until end of file; read may fill less than the whole array, so only read/2
			// samples are taken from each chunk.
			while ((read = input.read(data)) != -1) {
				short[] samples = new short[read / 2];
				ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
				ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2);
				for (int i = 0; i < samples.length; i++) {
					bytes.putShort(samples[i]);
				}
				output.write(bytes.array());
			}
		} finally {
			// output stays null if opening the target failed, but input must still be closed.
			if (output != null) {
				output.close();
			}
			input.close();
		}
	}

	/**
	 * Little-endian, as WAV requires. DataOutputStream.write keeps only the low 8 bits, so 176400
	 * (0x2B110) is written as 10 B1 02 00.
	 */
	private static void writeInt(DataOutputStream dos, int v)
			throws IOException {
		dos.write(v >> 0);
		dos.write(v >> 8);
		dos.write(v >> 16);
		dos.write(v >> 24);
	}

	/**
	 * Writes each character's low byte, which is enough for the ASCII chunk tags.
	 */
	private static void writeString(DataOutputStream dos, String s)
			throws IOException {
		int i = 0;
		for (int l = s.length(); i < l; i++)
			dos.write(s.charAt(i));

	}

	/**
	 * Two bytes, low byte first; 16 becomes 10 00.
	 */
	private static void writeShort(DataOutputStream dos, short v)
			throws IOException {
		dos.write(v >> 0);
		dos.write(v >> 8);
	}

	/**
	 * 显示通知
	 * 
	 * @param ticker
	 *            状态栏显示的提示
	 * @param title
	 *            通知标题
	 * @param text
	 *            通知内容
	 */
	final void showNotification(String ticker, String title, String text) {
		// Uses the same notificationId each time, so this replaces any earlier notification, and
		// FLAG_ONGOING_EVENT keeps it from being cleared with the others.
		notification = new Notification(R.drawable.ic_notification,
				ticker, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		Intent intent = new Intent(this, FinalRecorder.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The two flags are distinct bits, so adding them equals OR-ing them; tapping the
		// notification opens FinalRecorder as a launcher entry in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				+ Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.setLatestEventInfo(this, title, text, contentIntent);
		notification.icon = R.drawable.ic_notification;
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * 开始录音
	 */
	final void startRecording() {
		// A fresh start reserves one read buffer plus 50 bytes of the remaining space; maxSize
		// 1000000 with bufferSize 3584 leaves 996366. A call while a session is live only re-shows
		// the notification and clears paused.
		if (!recording) {
			// 获取当前可用空间
			maxSize = maxSize - bufferSize - 50L;
			// 判断是否可以继续
			if (maxSize <= 0) {
				// When no space remains, the task rows are deleted, a toast reports the lack of
				// space and no recording starts.
				getContentResolver().delete(RecordProvider.stateUri,
						null, null);
				ToastUtil.showToast(this, getResources().getString(R.string.lack_of_space));
			} else {
				if (notify) {
					switch (wakeScreen) {
					case 1:
						wakeLock = powerManager.newWakeLock(
								PowerManager.SCREEN_DIM_WAKE_LOCK,
								"finalrecord");
						break;
					case 2:
						wakeLock = powerManager.newWakeLock(
								PowerManager.SCREEN_BRIGHT_WAKE_LOCK
										| PowerManager.ON_AFTER_RELEASE,
								"finalrecord");
						break;
					}
					// This guard matches the switch cases, so acquire runs only on a lock that was
					// just created.
					if (wakeScreen == 1 || wakeScreen == 2) {
						wakeLock.acquire();
					}
					showNotification(
							getResources().getString(R.string.start_record), getResources().getString(R.string.record_notify_title), getResources().getString(R.string.record_notify_content_text));
				}
				// Set before the thread starts, so the flag is already true when recordTask
				// begins.
				recording = true;
				if (rawFile == null)
					rawFile = getMediaFile("raw");
				// The AudioRecord must already exist; onStartCommand and onCreate both build it
				// before calling here.
				audioRecord.startRecording();
				Thread thread = new Thread(recordTask);
				thread.start();
			}
		} else {
			if (notify) {
				showNotification(getResources().getString(R.string.start_record),
						getResources().getString(R.string.record_notify_title), getResources().getString(R.string.record_notify_content_text));
			}
			paused = false;
		}
	}

	/**
	 * 初始化录音配置
	 */
	private void initAudioRecord() {
		// bufferSize is the platform minimum in bytes for this rate, channel mask and encoding,
		// and it is reused as the AudioRecord buffer and as copyWaveFile's chunk size.
		bufferSize = AudioRecord.getMinBufferSize(frequence, channelMask,
				audioEncoding);
		buffer = new short[bufferSize];
		audioRecord = new AudioRecord(audioSource, frequence,
				channelMask, audioEncoding, bufferSize);
	}

	/**
	 * Static helpers that let code outside the instance end the session flag and reset the raw
	 * file for the next session.
	 */
	static void clearRecordingFlag(RecordService service) {
		service.recording = false;
	}

	static void clearRawFile(RecordService service) {
		service.rawFile = null;
	}

	public final void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only these three actions reach controlReceiver, which stays registered until onDestroy.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.telrovik.start");
		intentfilter.addAction("com.telrovik.pause");
		intentfilter.addAction("com.telrovik.stop");
		registerReceiver(controlReceiver, intentfilter);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		scanner = new MediaScanner(this);
		// Restores a session left in RECORD or PAUSE state; the provider returns tb_record_task,
		// and its first row is used.
		Cursor cursor = getContentResolver().query(
				RecordProvider.stateUri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				int state = cursor.getInt(cursor.getColumnIndex("state"));
				// stateValues[i] equals i, so this tests for RECORD (1) or PAUSE (2).
				if (state == RecordProvider.stateValues[RecordProvider.RECORD] 
						|| state == RecordProvider.stateValues[RecordProvider.PAUSE]) {
					// Stored as text, hence the parse; a non-numeric value throws
					// NumberFormatException.
					total = Long.valueOf(cursor.getString(cursor.getColumnIndex("total")));
					maxSize = Long.valueOf(cursor.getString(cursor.getColumnIndex("maxSize")));
					audioName = cursor.getString(cursor.getColumnIndex("audioname"));
					notify = (cursor.getInt(cursor.getColumnIndex("isNotify")) == 1);
					mtpEnabled = (cursor.getInt(cursor.getColumnIndex("isMTP")) == 1);
					wakeScreen = cursor
							.getInt(cursor.getColumnIndex("wakescreen"));
					recordBit = (short) cursor
							.getInt(cursor.getColumnIndex("record_bit"));
					channelCount = (short) cursor
							.getInt(cursor.getColumnIndex("channelCount"));
					frequence = cursor.getInt(cursor
							.getColumnIndex("frequence"));
					// Same derivation as onStartCommand: 16 bits selects 16-bit PCM and anything
					// else 8-bit, while 1 channel selects mono and anything else stereo.
					audioEncoding = recordBit == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
					channelMask = channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
					updateAudioSource(this);
					initAudioRecord();
					rawFile = getMediaFile("raw");
					// Resumes only if the earlier raw file still exists, and paused is set first
					// so the resumed session starts with paused already true.
					if (rawFile.exists()) {
						if (state == RecordProvider.stateValues[RecordProvider.PAUSE])
							paused = true;
						this.state = 1;
						startRecording();
					}
				}
			}
		}
		if (cursor != null)
			cursor.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(controlReceiver);
		recording = false;
		if(notificationManager != null)
		   notificationManager.cancel(notificationId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command while a session is running is ignored, and so is the null intent the
		// system passes when it restarts a sticky service.
		if (!recording) {
			if (intent != null) {
				ContentValues values = new ContentValues();
				// Defaults to 0 when the extra is missing, which makes startRecording refuse to
				// record for lack of space.
				maxSize = intent.getLongExtra("maxSize", 0L);
				audioName = intent.getStringExtra("audioname");
				notify = intent.getBooleanExtra("isNotify",
						RecordParams.showNotify);
				mtpEnabled = intent.getBooleanExtra("isMTP",
						RecordParams.useMtp);
				wakeScreen = intent.getIntExtra("wakescreen", 1);
				recordBit = (short) intent.getIntExtra("record_bit",
						RecordParams.bitsPerSample);
				channelCount = (short) intent.getIntExtra("channelCount",
						RecordParams.channelCount);
				frequence = intent.getIntExtra("frequence",
						RecordParams.sampleRate);
				audioEncoding = recordBit == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
				channelMask = channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
				updateAudioSource(this);
				initAudioRecord();
				values.put("audioname", audioName);
				values.put("audiopath", intent.getStringExtra("audiopath"));
				// Persisted so that onCreate can rebuild the session later; total starts as the
				// text "0".
				values.put("total", "0");
				values.put("maxSize", maxSize);
				// Stored as PLAY (0); onCreate resumes only rows in RECORD or PAUSE state, so a
				// row still at PLAY is not resumed.
				values.put("state",
						RecordProvider.stateValues[RecordProvider.PLAY]);
				// These columns reread the extras instead of using the short-cast fields, so they
				// hold the int values exactly as given.
				values.put("channelCount", intent.getIntExtra("channelCount", RecordParams.channelCount));
				values.put("frequence", intent.getIntExtra("frequence", RecordParams.sampleRate));
				values.put("record_bit", intent.getIntExtra("record_bit", RecordParams.bitsPerSample));
				values.put("isMTP", intent.getBooleanExtra("isMTP", RecordParams.useMtp) ? 1 : 0);
				values.put("isNotify", intent.getBooleanExtra("isNotify", RecordParams.showNotify) ? 1 : 0);
				values.put("wakescreen", wakeScreen);
				// updateUri is the only URI the provider inserts for, and observers of it are
				// notified.
				getContentResolver().insert(RecordProvider.updateUri, values);
				state = 1;
				startRecording();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
