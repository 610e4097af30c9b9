/*
 * Completes a report task once DataTransport has scheduled its event. A scheduling error fails the
 * task. Otherwise, when waitForResult is set, it starts a thread running DispatchRunnable with a
 * one-count latch and blocks for up to two seconds before completing the task with the report.
 * Both completions use trySet, so a task that is already complete stays unchanged.
 */
package app.transport2;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.tasks3.ReportUtils;
import app.tasks3.TaskReport;

import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable;

public final class ScheduleResultCallback implements TransportScheduleCallback {

  public final ThrottledReportSender sender;
  public final TaskCompletionSource taskSource;
  public final TaskReport report;
  public final boolean waitForResult;

  public ScheduleResultCallback(ThrottledReportSender sender, TaskCompletionSource taskSource, boolean waitForResult, TaskReport report) {
      this.sender = sender;
      this.taskSource = taskSource;
      this.waitForResult = waitForResult;
      this.report = report;
  }

  @Override
  public void onSchedule(Exception exception) {
      if (exception != null) {
          this.taskSource.trySetException(exception);
          return;
      }

      if (this.waitForResult) {
          CountDownLatch latch = new CountDownLatch(1);
          new Thread(new DispatchRunnable(this.sender, latch, 22)).start();
          ExecutorService executor = ReportUtils.executor;
          // Wait up to two seconds, restoring the interrupt flag afterwards if interrupted meanwhile
          boolean interrupted = false;
          try {
              long remainingNanos = TimeUnit.SECONDS.toNanos(2L);
              long deadline = System.nanoTime() + remainingNanos;
              while (true) {
                  try {
                      // The timeout outcome is ignored: after two seconds the report becomes the
                      // result whether or not the latch counted down.
                      latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                      break;
                  } catch (InterruptedException e) {
                      interrupted = true;
                      // The remainder comes from a fixed deadline, so interrupts never extend the
                      // wait: after an interrupt at 0.5 s the next await gets about 1.5 s, and a
                      // negative remainder returns at once.
                      remainingNanos = deadline - System.nanoTime();
                  }
              }
          } finally {
              if (interrupted) {
                  Thread.currentThread().interrupt();
              }
          }
      }

      this.taskSource.trySetResult(this.report);
  }
}
