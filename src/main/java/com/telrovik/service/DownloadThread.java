package com.telrovik.service;

import android.content.Intent;
import android.text.TextUtils;

final class DownloadThread extends Thread {
    final UpdateService service;
    private final Intent intent;

    DownloadThread(UpdateService updateservice, Intent intent1) {
        super();
        service = updateservice;
        intent = intent1;
    }

    @Override
    public final void run() {
        service.isDownloading = true;
        service.downloadUrl = intent
                .getStringExtra("download_url");
        if (!TextUtils.isEmpty(service.downloadUrl)) {
            service.download(
                    service.downloadUrl,
                    (new StringBuilder()).append(UpdateService.DOWNLOAD_PATH).append(".tmp").toString()
            );
        }
    }
}
