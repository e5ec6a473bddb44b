package de.tallator.bibflirt.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.async.SendLocationsTask
import kotlinx.coroutines.Dispatchers
import app.core.AppScope
import java.time.Duration
import kotlinx.coroutines.launch
import timber.log.Timber

class SendTrackingWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    object TrackingScheduler {

        fun scheduleTracking(context: Context, intervalMins: Int) {
            Timber.d("work start")

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()

            // WorkManager raises intervals under 15 minutes to that minimum.
            val work = PeriodicWorkRequest.Builder(SendTrackingWorker::class.java, Duration.ofMinutes(intervalMins.toLong()))
                .setConstraints(constraints)
                .build()

            // KEEP ignores the new request while this schedule exists, so a changed intervalMins
            // takes no effect.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    "send_tracking_tag",
                    ExistingPeriodicWorkPolicy.KEEP, work
                )
        }
    }

    override fun doWork(): Result {
        Timber.d("job SendLocationsTask.execute0")
        Timber.d("job SendLocationsTask.execute1")

        // Launched and not awaited: success is reported before sending ends, and its failures
        // never cause a retry.
        AppScope.scope.launch(Dispatchers.IO) {
            SendLocationsTask.sendLocations()
        }

        return Result.success()
    }
}
