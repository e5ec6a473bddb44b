package de.tallator.bibflirt.work

import org.greenrobot.eventbus.EventBus
import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import api.Subscription
import app.core.AppContextHolder
import app.core.UserProfileStore
import de.tallator.bibflirt.network.MyRetrofit

class DownloadProfileWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        // Without a logged-in user nothing is fetched, yet the work still succeeds and is not
        // retried.
        if (Subscription.appPrefs.getBoolean("LOGGEDINUSER", false)) {
            val user = MyRetrofit.api.getProfileAt(null, null)
            UserProfileStore.saveProfile(user)
            EventBus.getDefault().post(user)
        }
        return Result.success()
    }

    object DownloadProfileScheduler {
        fun enqueueDownload() {
            // The download waits until a network connection exists.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val work = OneTimeWorkRequest.Builder(DownloadProfileWorker::class.java)
                .setConstraints(constraints)
                .build()
            val workManager = WorkManager.getInstance(AppContextHolder.application)
            // KEEP leaves a pending or running download in place, so repeated calls queue no
            // second one.
            workManager.enqueueUniqueWork(
                "download_profile_tag",
                ExistingWorkPolicy.KEEP,
                listOf(work)
            )
        }
    }
}
