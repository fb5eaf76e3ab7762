/*
 * Start-only Android service that does its whole job inside onStartCommand.
 */
package com.valvivo.borrowmanagement.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.utils.UpYunUploader;

/**
 * Uploads the cover photo whose path InputCoverActivity left in AppContext.versionName, then
 * stops itself; UpYunUploader reports the progress over EventBus.
 */
public class UploadPostService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; bindService gets no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start runs one upload with UpYunUploader(0) on AppContext.versionName and then asks
        // to stop. START_NOT_STICKY means the system does not restart the service if the process
        // is killed.
        new UpYunUploader(0).upload(AppContext.versionName);
        stopSelf();
        return START_NOT_STICKY;
    }
}
