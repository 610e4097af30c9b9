package com.pelsavio.tmmssuite.service;

import android.os.Bundle;

import java.io.Serializable;

/** The outcome of a network job, sent to its caller in the "job_result" extra of a broadcast. */
public class JobResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String EXTRA_JOB_RESULT = "job_result";

    public String jobID;
    public T result;

    /** The job result that a broadcast's extras carry, or null. */
    public static JobResult<?> getJobResult(Bundle extras) {
        if (extras == null) {
            return null;
        }
        Object value = extras.getSerializable(EXTRA_JOB_RESULT);
        return value instanceof JobResult ? (JobResult<?>) value : null;
    }
}
