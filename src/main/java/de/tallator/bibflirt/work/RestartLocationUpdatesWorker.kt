package de.tallator.bibflirt.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.tallator.bibflirt.tracking.LocationTracker

class RestartLocationUpdatesWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        // Success is always returned, so this work is never retried.
        LocationTracker.ServiceManager.getOrStart()
        return Result.success()
    }
}
