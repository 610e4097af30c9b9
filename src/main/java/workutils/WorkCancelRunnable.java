package workutils;

import workruntime.WorkRuntime;

/** Cancels the scheduled license fetch that runs while a payment has failed ("payment_status_check_un"). */
public final class WorkCancelRunnable implements Runnable {

    public static final String WORK_NAME = "payment_status_check_un";

    private final WorkRuntime runtime;

    public WorkCancelRunnable(WorkRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void run() {
        runtime.workManager.cancelUniqueWork(WORK_NAME);
    }
}
