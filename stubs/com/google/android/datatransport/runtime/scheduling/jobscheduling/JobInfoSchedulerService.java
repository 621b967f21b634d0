package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobService;

/** Stand-in for JobInfoSchedulerService (Google datatransport runtime): the type TaskRunnable names; never reached. */
public abstract class JobInfoSchedulerService extends JobService {
}
