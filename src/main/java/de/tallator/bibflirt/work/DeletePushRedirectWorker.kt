package de.tallator.bibflirt.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import api.Subscription

class DeletePushRedirectWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        // apply() writes in the background, so success is reported without waiting for the write.
        Subscription.userPrefs.edit().remove("redirect").apply()
        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }

}
