/*
 * Records a job's next call time as the runner's current clock time plus a fixed delay; for
 * example, a time of 1000 and a delay of 500 store 1500.
 */
package app.scheduling;

import app.jobs.JobInfo;
import app.sync.Guard;

public final class JobDelayTask implements Guard.Block {
  public final JobRunner scheduler;
  public final JobInfo jobInfo;
  public final long delayMillis;

  public JobDelayTask(JobRunner scheduler, JobInfo jobInfo, long delayMillis) {
    this.scheduler = scheduler;
    this.jobInfo = jobInfo;
    this.delayMillis = delayMillis;
  }
  
  @Override
  public Object run() {
    scheduler.eventStore.recordNextCallTime(jobInfo, scheduler.clock.getTime() + delayMillis);
    return null;
  }
}
