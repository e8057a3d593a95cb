package com.fenroza.app;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * A scheduled job of the push SDK: onRunJob does the work when the job starts.
 */
public abstract class BackgroundJobService extends JobService {

    public abstract boolean onRunJob();

    @Override
    public boolean onStartJob(JobParameters params) {
        onRunJob();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
