/*
 * Downloads an application update over HTTP and hands it to the system installer, reporting
 * progress in a single status bar notification. startUpgrade sends an action_upgrade intent, and
 * onStartCommand checks for a network address and starts a DownloadThread. That thread's call to
 * download streams the body to DOWNLOAD_PATH + ".tmp" and posts status codes through sendStatus.
 * UpdateHandler receives the codes on its looper thread, where it calls showNotification, renames
 * the file and calls installApk. Tapping the failure notification resends action_upgrade with the
 * same URL; tapping the completed one sends action_install, which installs the existing .apk
 * directly.
 */
package com.telrovik.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.telrovik.update.FeedbackClient;
import com.pridelin.record.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class UpdateService extends Service {

    /**
     * Base path on external storage with no extension: the download is written to this path plus
     * .tmp and installed from this path plus .apk.
     */
    public final static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "upgrade";

    /**
     * Set by DownloadThread and cleared by UpdateHandler on done or error; while it is set,
     * onStartCommand stops the service instead of starting anything.
     */
    boolean isDownloading = false;
    /**
     * One-shot per service instance: once an upgrade has begun, later action_upgrade intents are
     * ignored. The error path kills the process, so a later intent reaches a new instance with
     * this flag reset.
     */
    private boolean canStart = true;

    /**
     * Assigned only in the action_upgrade branch; showNotification and download dereference it, so
     * they depend on that branch having run.
     */
    Context context;
    String downloadUrl;
    /**
     * totalSize and downloadedSize are written by the download thread and read by UpdateHandler to
     * compute the percentage.
     */
    int totalSize;
    int downloadedSize;
    long lastUpdateTime;

    static final int STATE_ERROR = -1;
    static final int STATE_STARTED = 0;
    static final int STATE_PROGRESS = 1;
    static final int STATE_DONE = 2;

    boolean downloadStarted = false;

    /**
     * Returns the first non-loopback address of any interface, or null when only loopback exists
     * or the interfaces cannot be listed; onStartCommand treats a non-empty result as a sign of
     * network access.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service; that case, or a
        // download already running, stops the service.
        if (intent == null || isDownloading) {
            stopSelf();
            return Service.START_STICKY_COMPATIBILITY;
        }
        String action = intent.getAction();
        if ("action_upgrade".equals(action)) {
            if (!canStart) {
                return Service.START_STICKY_COMPATIBILITY;
            }
            canStart = false;
            context = getApplicationContext();
            // Without a non-loopback address, the error status is posted, which the handler turns
            // into a failure notification and process exit.
            if (!TextUtils.isEmpty(getLocalIpAddress())) {
                new DownloadThread(this, intent).start();
            } else {
                sendStatus(STATE_ERROR);
            }
        } else if ("action_install".equals(action)) {
            String fileName = DOWNLOAD_PATH + ".apk";
            installApk(getApplicationContext(), fileName);
            stopSelf();
        }
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * The message is queued to UpdateHandler, so it is handled later on the handler's looper
     * thread rather than on the caller's.
     */
    private void sendStatus(int type) {
        Message msg = new Message();
        msg.what = type;
        handler.sendMessage(msg);
    }

    public static void startUpgrade(Context context, String url) {
        Intent i = new Intent();
        i.setClass(context, UpdateService.class);
        i.setAction("action_upgrade");
        i.putExtra("download_url", url);
        context.startService(i);
    }

    public static void installApk(Context context, String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            Uri data = Uri.fromFile(new File(fileName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be the application context
            // rather than an activity. Any exception from startActivity, such as no installer
            // handling the type, is swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            try {
                context.startActivity(intent);
            } catch (Exception unInstallEx) {
            }
        }
    }

    /**
     * Builds one of three views: a failure view whose tap resends action_upgrade, a completed view
     * (updateProcess 100) whose tap sends action_install, or a progress bar whose title ends with
     * the percentage, such as 30%. Passing the same when value keeps the notification's time
     * stable across updates.
     */
    final void showNotification(int updateProcess, boolean isFailed, long when) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_notiy_dl;
        notification.tickerText = context.getString(R.string.qr_version_updating);
        if (isFailed) {
            notification.contentView = new RemoteViews(context.getPackageName(),
                    R.layout.notify_compelte);
            notification.contentView.setTextViewText(R.id.notify_title,
                    context.getString(R.string.app_name));
            notification.contentView.setTextViewText(R.id.notify_des,
                    context.getString(R.string.download_failed));
            notification.contentView.setImageViewResource(R.id.notify_img,
                    R.drawable.ic_notiy_dl);
            Intent intent = new Intent("action_upgrade");
            intent.setClass(context, UpdateService.class);
            intent.putExtra("download_url", downloadUrl);
            notification.contentIntent = PendingIntent.getService(context, 0,
                    intent, 0);
        } else if (updateProcess == 100) {
            notification.icon = R.drawable.ic_notify_dled;
            notification.contentView = new RemoteViews(context.getPackageName(),
                    R.layout.notify_compelte);
            notification.contentView.setTextViewText(R.id.notify_title,
                    context.getString(R.string.app_name));
            notification.contentView.setTextViewText(R.id.notify_des,
                    context.getString(R.string.downloaded_and_install));
            notification.contentView.setImageViewResource(R.id.notify_img,
                    R.drawable.ic_notify_dled);
            Intent intent = new Intent("action_install");
            intent.setClass(context, UpdateService.class);
            notification.contentIntent = PendingIntent.getService(context, 0,
                    intent, 0);
        } else {
            notification.contentView = new RemoteViews(context.getPackageName(),
                    R.layout.notify_content);
            notification.contentView.setProgressBar(R.id.notify_progress, 100,
                    updateProcess, false);
            notification.contentView.setTextViewText(
                    R.id.notify_title,
                    context.getString(R.string.qr_version_updating1)
                            + updateProcess + "%");
            notification.contentView.setImageViewResource(R.id.notify_img,
                    R.drawable.ic_notiy_dl);
            Intent intent = new Intent("3533");
            notification.contentIntent = PendingIntent.getBroadcast(context, 0,
                    intent, 0);
        }

        notification.when = when;
        // Every call posts under this fixed id, so each new notification replaces the previous
        // one.
        int notifyType = 1223533;
        notificationManager.notify(notifyType, notification);
    }

    public final void download(String url, String fileName) {
        BasicHttpParams httpParams = new BasicHttpParams();
        // Both connecting and each socket read give up after 5000 ms, raising an IOException that
        // ends in STATE_ERROR.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000); // 设置连接超时和
        HttpConnectionParams.setSoTimeout(httpParams, 5000); // 请求超时

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        FeedbackClient.applyWapProxy(context, httpClient);
        long when = System.currentTimeMillis();
        showNotification(0, false, when);
        HttpGet httpGet = new HttpGet(url);
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                inputStream = httpResponse.getEntity().getContent();
                // An unknown length (-1) or zero is treated as failure, which also keeps the
                // handler's percentage from dividing by zero.
                totalSize = (int) httpResponse.getEntity().getContentLength();
                if (totalSize <= 0) {
                    sendStatus(STATE_ERROR);
                    return;
                }
                if (inputStream == null) {
                    sendStatus(STATE_ERROR);
                    return;
                }

                outputStream = new FileOutputStream(fileName);

                byte buffer[] = new byte[1024];

                int readLength = 0;
                downloadedSize = 0;

                sendStatus(STATE_STARTED);
                int count = 0;
                while ((readLength = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readLength);
                    downloadedSize = downloadedSize + readLength;
                    count++;
                    // count reaches 9 after nine reads, so a progress message goes out every ninth
                    // read (at most 9216 bytes), followed by a 100 ms pause.
                    if (count > 8) {
                        sendStatus(STATE_PROGRESS);
                        count = 0;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // STATE_DONE is posted after the whole body has been read; the handler then
                // renames the .tmp file.
                sendStatus(STATE_DONE);
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            } else {
                sendStatus(STATE_ERROR);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            sendStatus(STATE_ERROR);
        } catch (IOException e) {
            sendStatus(STATE_ERROR);
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Created during construction, so the handler is bound to the looper of the thread that
     * constructs the service.
     */
    private Handler handler = new UpdateHandler(this);
}
