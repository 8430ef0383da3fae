/*
 * Applies download status messages from UpdateService on the handler's looper thread, updating the
 * service flags and the download notification. STATE_STARTED fixes the notification time and
 * progress messages reuse it. STATE_DONE renames the finished .tmp file to .apk and starts the
 * installer. STATE_ERROR clears the flags, shows a toast and the failure notification, then ends
 * the app process.
 */
package com.telrovik.service;

import android.os.Handler;
import android.os.Message;

import com.telrovik.ui.ToastUtil;
import com.pridelin.record.R;

import java.io.File;

final class UpdateHandler extends Handler {
    final UpdateService service;

    UpdateHandler(UpdateService service) {
        super();
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages are acted on only while the looper thread is not interrupted.
        if (!Thread.currentThread().isInterrupted()) {
            int progress = 0;
            switch (message.what) {
                case UpdateService.STATE_ERROR: {
                    service.isDownloading = false;
                    service.downloadStarted = false;
                    ToastUtil.showToast(service.context, service.context.getString(R.string.app_name)
                            + service.context.getString(R.string.download_failed1));
                    service.showNotification(0, true, service.lastUpdateTime);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    service.stopSelf();
                }
                break;
                case UpdateService.STATE_STARTED: {
                    service.downloadStarted = true;
                    service.lastUpdateTime = System.currentTimeMillis();
                    // Integer percentage of the expected length; for 3072 of 10240 bytes it is
                    // 307200 / 10240 = 30. download sends STATE_STARTED only after checking that
                    // totalSize is positive, so the divisor is nonzero.
                    progress = (100 * service.downloadedSize) / service.totalSize;
                    service.showNotification(progress, false, service.lastUpdateTime);
                }
                break;
                case UpdateService.STATE_PROGRESS: {
                    progress = (100 * service.downloadedSize) / service.totalSize;
                    service.showNotification(progress, false, service.lastUpdateTime);
                }
                break;
                case UpdateService.STATE_DONE: {
                    service.isDownloading = false;
                    service.downloadStarted = false;
                    progress = 100;
                    service.showNotification(progress, false, service.lastUpdateTime);
                    File file = new File(UpdateService.DOWNLOAD_PATH + ".tmp");
                    String apkPath = UpdateService.DOWNLOAD_PATH + ".apk";
                    // installApk checks that the .apk exists before launching anything.
                    file.renameTo(new File(apkPath));
                    UpdateService.installApk(service.context, apkPath);
                    service.stopSelf();
                }
                break;
                default:
                    break;
            }
        }
        super.handleMessage(message);
    }

}
