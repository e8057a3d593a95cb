package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Base of the app's background services: work is queued with enqueueWork (or enqueue) and handed
 * to handleIntent on the service's worker thread.
 */
public abstract class BaseIntentService extends JobIntentService {

    public static void enqueue(Context context, Class<?> cls, int jobId, Intent intent) {
        enqueueWork(context, cls, jobId, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
    }
}
