package com.lorlalin.background.live;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import app.cutout.home.KeepAliveHelper;

/**
 * The keep-alive job: each run wakes the app's process and starts the keep-alive helper again;
 * startJob asks for a run now, KeepAliveHelper for one every 15 minutes.
 */
public class OpJobService extends JobService {
    public static final int JOB_NOW = 1, JOB_PERIODIC = 2;

    public static void startJob(Context context) {
        schedule(context, new JobInfo.Builder(JOB_NOW, new ComponentName(context, OpJobService.class)).setOverrideDeadline(0));
    }

    /** Schedules the job unless one with its id is pending. */
    public static void schedule(Context context, JobInfo.Builder builder) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = builder.build();
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getId() == job.getId()) {
                return;
            }
        }
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        KeepAliveHelper.start(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
