/*
 * Each start command sends one version check and then asks the service to stop.
 */
package com.alsania.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alsania.service.ServiceTask;
import com.alsania.utils.AppInfo;

import java.util.HashMap;

/**
 * Started by the home screen. Sends the version check (request 10031) without a handler, so the
 * reply reaches the registered activities' refresh through HostActivity.dispatch.
 */
public class ShowselfService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The server compares the app's version with the latest one.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("version", AppInfo.versionName);
        // The null handler is what routes the reply to dispatch instead of to a callback.
        new ServiceTask(10031, params).execute(getApplicationContext(), null);
        // stopSelf(startId) stops the service only if no newer start has arrived, and
        // START_NOT_STICKY keeps the system from restarting it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
