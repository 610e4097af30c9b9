/*
 * Holds lock-screen helpers shared across the app: a failed-unlock counter that triggers snapshot
 * broadcasts, lazily built repository singletons over database DAOs, a recursive file delete, a
 * report dialog and an HTTP-style date parser. The only state kept between calls is the
 * companion's failedAttempts and lastFailureTime, which reportUnlockFailure reads, updates and
 * resets. parseDateToMillis drives findDelimiter to cut its input into tokens, then tries its four
 * date patterns on each token in a fixed order. Subclasses supply the input-field hooks, and for
 * enqueue to work the concrete object must also be a WorkManagerImpl.
 */
package app.lock4

import actions.FirstAction
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.method.TransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.work.WorkRequest
import com.pelsavio.tmmssuite.consumer.sss.SssWebViewActivity
import com.pelsavio.tmmssuite.scan.internal.database.marsdb.MarsDataBase
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase
import com.pelsavio.tmmssuite.scan.internal.database.updatedb.UpdateDataBase
import com.pelsavio.tmmssuite.scan.internal.database.melrolin.VirusDataBase
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import f8.AppContextHolder
import app.log.Logger2
import app.defaults.PatternParser
import app.callblock.listeners.DialogDismissClickListener
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.prefs.PrefsHolder
import app.scan2.PrivacyRepository
import app.tasks.ScanHistoryRepository
import app.scan.store.PrivacyApprovedStore
import ui.LockStateListener
import app.melrebex.UpdateDatabaseHolder
import app.melrolin.VirusRepository
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

abstract class AppLockBase : LockStateListener {

  /**
   * Lock-state callbacks are accepted but do nothing here.
   */
  override fun onViewAttached(view: View) {
  }

  override fun onViewDetached() {
  }

  /**
   * Wraps the single request in a one-item list and hands it to a WorkContinuationImpl, which does
   * the actual enqueueing; the cast throws ClassCastException unless the concrete object is a
   * WorkManagerImpl.
   */
  open fun enqueue(workRequest: WorkRequest) {
    val list = Collections.singletonList(workRequest)
    val workManager = this as WorkManagerImpl
    if (list.isEmpty()) {
      throw IllegalArgumentException("enqueue needs at least one WorkRequest.")
    }
    WorkContinuationImpl(workManager, list).enqueue()
  }

  abstract fun isEnabled(): Boolean
  abstract fun applyTransformation(transformation: TransformationMethod): TransformationMethod
  abstract fun applyFilters(filters: Array<InputFilter>): Array<InputFilter>
  abstract fun setMasked(mask: Boolean)
  abstract fun setRequired(required: Boolean)

  companion object {
    // Failed unlocks counted since the last snapshot broadcast; only reportUnlockFailure changes
    // it.
    @JvmField
    var failedAttempts = 0

    // Wall-clock millis of the last snapshot broadcast, 0 until the first one; it drives the
    // 10-second cooldown.
    @JvmField
    var lastFailureTime = 0L

    /** The MARS bitmap pattern parser, one per process; refresh() reloads its lists. */
    @JvmStatic
    fun getHolder(): PatternParser = PatternParser.lazyScope.value as PatternParser

    // Returns the same instance as getHolder, as does getMiscData, so every caller sees the same
    // reloaded lists.
    @JvmStatic
    fun getPatternParser(): PatternParser = getHolder()

    @JvmStatic
    fun getMiscData(): PatternParser = getHolder()

    // Date-token patterns of parseDateToMillis: a time, a day, a month name and a year.
    private val fullTime: Pattern = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*")
    // The numeric patterns end in [^\d]*, so a token such as "6th" still matches as day 6.
    private val dayPattern: Pattern = Pattern.compile("(\\d{1,2})[^\\d]*")
    // The month names sit four characters apart in this pattern's text, which parseDateToMillis
    // uses to turn a matched name into 1 to 12.
    private val monthPattern: Pattern = Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*")
    private val yearPattern: Pattern = Pattern.compile("(\\d{2,4})[^\\d]*")

    // Synchronized on the companion, so concurrent callers write to Logger2 one at a time.
    @JvmStatic
    @Synchronized
    fun log(tag: String, message: String) {
      Logger2.log(tag, message)
    }

    @JvmStatic
    fun newSssWebViewIntent(sssPosition: Int, context: Context) =
      Intent(
        context,
        SssWebViewActivity::class.java
      ).apply {
        putExtra("key_source", sssPosition)
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context such as
        // the application context.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
      }

    // Counts failed unlocks and asks for an intruder snapshot once the configured limit is reached.
    @JvmStatic
    fun reportUnlockFailure(context: Context, packageName: String) {
      // Counting happens only while the feature is enabled; the event-bus post below happens on
      // every call.
      if (PrefsHolder.isEnabled()) {
        failedAttempts++
      }
      EventBus.post(EventBusHolder.get(), FirstAction())
      // Example with limit 3: the broadcast fires on the 3rd failure and resets the count; if the
      // 3rd comes within 10 seconds of the last broadcast, the count is not reset and the next
      // chance is the 6th. A limit of 0 makes the modulo throw ArithmeticException.
      val limit = PrefsHolder.getIncorrectAttempts().toInt()
      if (failedAttempts % limit == 0 &&
        System.currentTimeMillis() - lastFailureTime > 10000L &&
        PrefsHolder.isEnabled()
      ) {
        // Package names starting with an underscore are reported as a fixed package name instead.
        val payload = if (packageName.startsWith("_")) {
          "com.example.personalapp"
        } else {
          packageName
        }
        val intent = Intent().apply {
          this.action = "UNLOCK_APP_FAILURE_TAKE_PICTURE"
          this.putExtra("SnapReason", payload)
        }
        Logger2.sendBroadcast(context, intent)
        // Resetting both fields starts the next count and the next cooldown from this broadcast.
        lastFailureTime = System.currentTimeMillis()
        failedAttempts = 0
      }
    }

    // Built on first access and then reused from VirusRepository.instance; the DAO is fetched on
    // every call, even once the instance exists.
    @JvmStatic
    val virusRepository: VirusRepository
      get() {
        val virusDao = VirusDataBase.virusScope.value.virusDao()
        synchronized(VirusRepository.lock) {
          var instance = VirusRepository.instance
          if (instance == null) {
            synchronized(VirusRepository.lock) {
              instance = VirusRepository(virusDao)
              VirusRepository.instance = instance
            }
          }
          return instance!!
        }
      }

    // Same lazy pattern as virusRepository, over the update DAO.
    @JvmStatic
    val updateRepository: UpdateDatabaseHolder
      get() {
        val updateDao = UpdateDataBase.updateScope.value.updateDao()
        synchronized(UpdateDatabaseHolder.lock) {
          var instance = UpdateDatabaseHolder.instance
          if (instance == null) {
            synchronized(UpdateDatabaseHolder.lock) {
              instance = UpdateDatabaseHolder(updateDao)
              UpdateDatabaseHolder.instance = instance
            }
          }
          return instance!!
        }
      }

    // Same lazy pattern, but the outer block locks instanceLock and the inner block locks
    // sharedCacheLock.
    @JvmStatic
    val trustRepository: PrivacyApprovedStore
      get() {
        val trustDao = ScanDataBase.scanScope.value.scanFileDao()
        synchronized(PrivacyApprovedStore.instanceLock) {
          var instance = PrivacyApprovedStore.fallbackInstance
          if (instance == null) {
            synchronized(PrivacyApprovedStore.sharedCacheLock) {
              instance = PrivacyApprovedStore(trustDao)
              PrivacyApprovedStore.fallbackInstance = instance
            }
          }
          return instance!!
        }
      }

    @JvmStatic
    val scanHistoryRepository: ScanHistoryRepository
      get() {
        val scanHistoryDao = ScanDataBase.scanScope.value.scanResultDao()
        synchronized(ScanHistoryRepository.lock) {
          var instance = ScanHistoryRepository.instance
          if (instance == null) {
            synchronized(ScanHistoryRepository.lock) {
              instance = ScanHistoryRepository(scanHistoryDao)
              ScanHistoryRepository.instance = instance
            }
          }
          return instance!!
        }
      }

    @JvmStatic
    val privacyRepository: PrivacyRepository
      get() {
        // Takes its DAO from the MarsDataBase built with the application context, otherwise
        // following the same lazy pattern.
        val database = MarsDataBase.getInstance(AppContextHolder.appContext)
        val privacyDao = database.billingDao()
        synchronized(PrivacyRepository.lock) {
          var instance = PrivacyRepository.instance
          if (instance == null) {
            synchronized(PrivacyRepository.lock) {
              instance = PrivacyRepository(privacyDao)
              PrivacyRepository.instance = instance
            }
          }
          return instance!!
        }
      }

    /** The TMUpdateLog DAO of the update database (UpdateLog clears it). */
    @JvmStatic
    fun updateLogDao() = UpdateDataBase.updateScope.value.updateDao()

    /** The privacy_approved_list (trusted apps) DAO that trustRepository wraps. */
    @JvmStatic
    fun trustAppDao() = ScanDataBase.scanScope.value.scanFileDao()

    @JvmStatic
    fun deleteRecursively(file: File) {
      // Deletes depth-first so each directory is emptied before its own delete; listFiles gives
      // null for a plain file, which skips straight to the final delete.
      if (file.exists()) {
        val listFiles = file.listFiles()
        if (listFiles != null) {
          val length = listFiles.size
          var i = 0

          while (i < length) {
            val child = listFiles[i]
            if (child.isDirectory) {
              deleteRecursively(child)
            } else {
              child.delete()
            }
            ++i
          }
        }
      }

      // Runs even when the file is missing or a child could not be removed; every delete result is
      // ignored.
      file.delete()
    }

    // Returns the first index in [startIndex, endIndex) whose date-character state differs from isNumberOrAlphabet.
    @JvmStatic
    fun findDelimiter(text: String, startIndex: Int, endIndex: Int, isNumberOrAlphabet: Boolean): Int {
      var def = startIndex

      while (def < endIndex) {
        val ch = text[def]
        // A date character is a digit, ASCII letter, colon, control character other than tab, or
        // any character from DEL upward; spaces, commas and most punctuation are delimiters.
        val flag =
          ch < ' ' && ch != '\t' || ch >= '\u007f' || ch <= '9' && '0' <= ch || ch <= 'z' && 'a' <= ch || ch <= 'Z' && 'A' <= ch || ch == ':'
        // With isNumberOrAlphabet false this stops at the first date character (start of a token),
        // with true at the first delimiter (end of a token). Example: on "06 Nov" from 0 with true
        // it returns 2.
        if (flag == !isNumberOrAlphabet) {
          return def
        }

        def++
      }

      return endIndex
    }

    @JvmStatic
    fun showCallBlockReportDialog(context: Context) {
      // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE; the view is inflated without a
      // parent and handed to the dialog.
      val inflate = (context.getSystemService("layout_inflater") as LayoutInflater).inflate(
        2131558547,
        null as ViewGroup?
      )
      val dialog = AlertDialog.Builder(context, 2131951987)
        .setView(inflate)
        .create()
      dialog.window?.setBackgroundDrawableResource(2131231797)
      inflate.findViewById<android.widget.TextView>(2131364274)
        .setText(2131886593)
      inflate.findViewById<android.widget.TextView>(2131363978)
        .setText(2131886592)
      // The button closes the dialog through DialogDismissClickListener.
      inflate.findViewById<android.widget.Button>(2131363254).setOnClickListener(DialogDismissClickListener(dialog, 4))
      dialog.show()
      // Tracked as soon as the dialog is shown, not when it is dismissed.
      FireBaseTracker.getInstance(context).trackCallblockReportDone()
    }

    // Parses an HTTP-style date from the first dateLen characters of text into UTC milliseconds.
    @JvmStatic
    fun parseDateToMillis(dateLen: Int, text: String): Long {
      // Skips leading delimiters so the loop starts on the first token.
      var i = findDelimiter(text, 0, dateLen, false)
      val matcher = fullTime.matcher(text)
      var month = -1
      var year = -1
      var day = -1
      var hour = -1
      var minute = -1
      var second = -1

      // Example: "Sun, 06 Nov 1994 08:49:37 GMT" gives tokens Sun (ignored), 06 (day 6), Nov
      // (month 11), 1994 (year), 08:49:37 (time) and GMT (ignored), and returns 784111777000.
      while (i < dateLen) {
        // The token's first character is already known to be a date character, so the end search
        // starts one past it.
        val start = i + 1
        val end = findDelimiter(text, start, dateLen, true)
        matcher.region(i, end)
        // Each token is tried as a time, then a day, then a month name, then a year, each only
        // while that field is still unset, so the first one- or two-digit token becomes the day
        // and a later two-digit token can become the year.
        if (hour == -1 && matcher.usePattern(fullTime).matches()) {
          hour = matcher.group(1).toInt()
          minute = matcher.group(2).toInt()
          second = matcher.group(3).toInt()
        } else if (day == -1 && matcher.usePattern(dayPattern).matches()) {
          day = matcher.group(1).toInt()
        } else {
          if (month == -1) {
            val month1 = monthPattern

            val monthName = matcher.usePattern(month1).matches()
            if (monthName) {
              val monthString = matcher.group(1).lowercase(Locale.US)
              // "(?i)(" takes five characters, so "jan" sits at index 5 (5/4 = 1) and "nov" at 45
              // (45/4 = 11).
              month = month1.pattern().indexOf(monthString) / 4

              // Same advance as at the loop end; continue skips the year test for a token already
              // used as the month.
              i = findDelimiter(text, end + 1, dateLen, false)
              continue
            }
          }

          if (year == -1 && matcher.usePattern(yearPattern).matches()) {
            year = matcher.group(1).toInt()
          }
        }

        i = findDelimiter(text, end + 1, dateLen, false)
      }

      var yearInt = year
      // Two-digit years map to 1970–2069: 94 becomes 1994 and 21 becomes 2021; an unset year stays
      // -1.
      if (70 <= year && year < 100) {
        yearInt = year + 1900
      }

      year = yearInt
      if (yearInt >= 0) {
        year = yearInt
        if (yearInt < 70) {
          year = yearInt + 2000
        }
      }

      // Any field never found is still -1 and fails its check here; each failure throws
      // IllegalArgumentException("Failed requirement.").
      if (!(year >= 1601)) {
        throw IllegalArgumentException("Failed requirement.") as Throwable
      } else if (!(month != -1)) {
        throw IllegalArgumentException("Failed requirement.") as Throwable
      } else if (!(1 <= day && day < 32)) {
        throw IllegalArgumentException("Failed requirement.") as Throwable
      } else if (!(hour in 0..23)) {
        throw IllegalArgumentException("Failed requirement.") as Throwable
      } else if (!(minute in 0..59)) {
        throw IllegalArgumentException("Failed requirement.") as Throwable
      } else if (!(second in 0..59)) {
        throw IllegalArgumentException("Failed requirement.") as Throwable
      } else {
        val calendar = GregorianCalendar(TimeZone.getTimeZone("GMT"))
        // Calendar fields 1, 2, 5, 11, 12, 13 and 14 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE, SECOND and MILLISECOND; MONTH is zero-based, hence month - 1. Non-lenient mode
        // makes an impossible date such as 31 February throw when timeInMillis is read.
        calendar.isLenient = false
        calendar.set(1, year)
        calendar.set(2, month - 1)
        calendar.set(5, day)
        calendar.set(11, hour)
        calendar.set(12, minute)
        calendar.set(13, second)
        calendar.set(14, 0)
        return calendar.timeInMillis
      }
    }
  }
}
