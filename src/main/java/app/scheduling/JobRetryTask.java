/*
 * Reschedules a job through the runner's work scheduler with its attempt count raised by one, so a
 * task built with attempt 2 schedules attempt 3.
 */
package app.scheduling;

import app.jobs.JobInfo;
import app.sync.Guard;

public final class JobRetryTask implements Guard.Block {
  public final JobRunner scheduler;
  public final JobInfo jobInfo;
  public final int attempt;

  public JobRetryTask(JobRunner scheduler, JobInfo jobInfo, int attempt) {
    this.scheduler = scheduler;
    this.jobInfo = jobInfo;
    this.attempt = attempt;
  }
  
  @Override
  public Object run() {
    scheduler.workScheduler.schedule(jobInfo, attempt + 1);
    return null;
  }
}
