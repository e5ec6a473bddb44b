/*
 * Reports this app's own not-responding state. reportAnr scans the processes the ActivityManager
 * lists in an error state for a NOT_RESPONDING entry with this process's uid. It then captures the
 * main thread's stack as a JSON array string and sends an AnrReport with the process's short
 * message. lastStack is the state shared across calls. Failures are passed to FensaTix.
 */
package anr

import android.app.ActivityManager
import android.os.Looper
import android.os.Process
import app.callbacks2.AnrReport
import app.utils.AppUtils
import com.facebook.appevents.b_2
import fensatix.FensaTix
import org.json.JSONArray
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object AnrDetector {
  val appUid: Int = Process.myUid()
  val scheduler: ScheduledExecutorService =
      Executors.newSingleThreadScheduledExecutor()
  /**
   * Stack JSON of the last report sent, so the same stack seen on later calls is not reported
   * again.
   */
  var lastStack: String = ""
  val eventLogger: b_2 = b_2(5)

  fun reportAnr(am: ActivityManager) {
    // Skips the whole check once FensaTix has flagged this class.
    if (FensaTix.isCrashing(AnrDetector::class.java)) {
      return
    }
    try {
      val processes = am.processesInErrorState
      if (processes != null) {
        for (proc in processes) {
          if (proc.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && proc.uid == appUid) {
            val mainThread = Looper.getMainLooper().thread
            val stackTrace = mainThread.stackTrace
            val stackJson = JSONArray()
            stackTrace.forEach {
              stackJson.put(it.toString())
            }
            val stackJsonStr = stackJson.toString()
            // A report needs both a stack that differs from the last one sent and a main thread
            // that AppUtils judges blocked.
            if (stackJsonStr != lastStack && AppUtils.isBlocked(mainThread)) {
              lastStack = stackJsonStr
              AnrReport(proc.shortMsg, stackJsonStr).send()
            }
          }
        }
      }
    } catch (e: Throwable) {
      FensaTix.handleThrowable(AnrDetector::class.java, e)
    }
  }
}
