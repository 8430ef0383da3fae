/*
 * Runs an update download off the main thread: it marks the service as downloading, which makes
 * onStartCommand refuse new work, then fetches the intent's download_url into the temporary .tmp
 * path.
 */
package com.telrovik.service;

import android.content.Intent;
import android.text.TextUtils;

final class DownloadThread extends Thread {
    final UpdateService service;
    private final Intent intent;

    DownloadThread(UpdateService service, Intent intent) {
        super();
        this.service = service;
        this.intent = intent;
    }

    @Override
    public final void run() {
        service.isDownloading = true;
        service.downloadUrl = intent
                .getStringExtra("download_url");
        if (!TextUtils.isEmpty(service.downloadUrl)) {
            service.download(service.downloadUrl, UpdateService.DOWNLOAD_PATH + ".tmp");
        }
    }
}
