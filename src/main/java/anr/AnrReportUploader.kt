/*
 * Uploads saved ANR reports unless j0_2.y() returns true. It lists the ANR directory's files
 * through the i0_2(1) filter, turns each into an AnrReport, keeps the valid ones and ranks them
 * with RankComparator. It then posts the top entries to "anr_reports", handing the full list to
 * the response handler.
 */
package anr

import app.callbacks2.AnrReport
import app.callbacks4.GraphResponseHandler
import app.utils.AppUtils
import com.facebook.internal.i0_2
import com.facebook.internal.j0_2
import fensatix.FensaTix
import org.json.JSONArray
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object AnrReportUploader {
  val uploadInProgress = AtomicBoolean(false)

  fun uploadReports() {
    if (FensaTix.isCrashing(AnrReportUploader::class.java)) {
      return
    }
    try {
      if(j0_2.y()) {
        return
      }

      val directory = AppUtils.getAnrDirectory()
      // A null directory or a null listFiles result falls back to an empty array, so an empty JSON
      // array is posted.
      val reports = (directory?.listFiles(i0_2(1)) ?: arrayOf())
          .map{e: File -> AnrReport(e)}
          .filter{ it.isValid() }
          .sortedWith(RankComparator())

      val reportsJson = JSONArray()
      // At most five are sent: with 8 valid reports, indices 0 to 4 go out.
      for(i in 0 until min(reports.size, 5)) {
        reportsJson.put(reports[i])
      }

      AppUtils.postToGraph("anr_reports", reportsJson, GraphResponseHandler(reports, 1))
    } catch (e: Throwable) {
      FensaTix.handleThrowable(AnrReportUploader::class.java, e)
    }
  }
}
