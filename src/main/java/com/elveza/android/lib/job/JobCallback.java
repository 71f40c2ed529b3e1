package com.elveza.android.lib.job;

import com.elveza.android.lib.job.jobs.Job;

/** Called on the main thread when a job starts, succeeds, fails or finishes. */
public interface JobCallback {
    void run(Job job);
}
