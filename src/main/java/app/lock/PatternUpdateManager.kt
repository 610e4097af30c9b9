/*
 * Coordinates pattern update runs for the scan engine and reports how they end. startUpdate
 * refuses to begin while ScanState2.running is set, reporting code 6 instead; otherwise it
 * launches an UpdatePatternTask on the coroutine scope held in scope. stop reports code 2, clears
 * the running flag, posts an event and cancels that scope. The companion keeps a lazily created
 * singleton, the reporting helpers, and two update routines that wait for scanning to end and then
 * call updatePattern on the engine, retrying once after a code 10 result. The fields mean
 * different things by kind.
 */
package app.lock

import android.content.Context
import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.event.UpdateStartEvent
import app.log.Logger2
import app.lock4.AppLockBase
import app.scan6.UpdateRequest
import app.scan4.MarsEngineManager
import app.scan6.ScanExceptionHandler
import app.scan6.ScanHelper
import app.scan6.ScanState2
import app.scan6.UpdatePatternTask
import app.scan7.ScanManager
import app.melrebex.InsertRecordContinuation
import app.sss.SssHelper
import app.text2.EnumMappers
import app.util3.TypefaceCompatUtil
import com.pelsavio.mars.marssdk.scan.ScanEngine
import com.pelsavio.mars.marssdk.update.UpdateResult
import java.util.Collections
import java.util.HashSet
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tls.platform.AppScope

class PatternUpdateManager {
  /**
   * Holds the weak request set for kind 2 and the Context for kind 1.
   */
  var requests: Any? = null
  val kind: Int
  /**
   * Holds a strong HashSet of requests for kind 2, a CoroutineScope for kind 1 and a plain Any for
   * the singleton.
   */
  var scope: Any? = null
  /**
   * In kind 1 this is the allowCallbacks flag; stop and startUpdate pass it to reportUpdateResult
   * and pass its negation to notifyScanEvent.
   */
  var paused: Boolean = false

  constructor(kind: Int) {
    this.kind = kind
    when (kind) {
      2 -> {
        // Weak keys let a request drop out of this set once nothing else references it, while
        // scope keeps a strong set beside it.
        requests = Collections.newSetFromMap(WeakHashMap<UpdateRequest, Boolean>())
        scope = HashSet<UpdateRequest>()
      }
      else -> {}
    }
  }

  constructor(appContext: Context, allowCallbacks: Boolean) {
    this.kind = 1
    requests = appContext
    paused = allowCallbacks
    // SupervisorJob keeps one failed child from cancelling the others, and ScanExceptionHandler
    // receives exceptions that launched tasks do not catch.
    scope = CoroutineScope(Dispatchers.IO + SupervisorJob() +
        ScanExceptionHandler(CoroutineExceptionHandler.Key, this))
  }

  /**
   * Synchronized with startUpdate on this instance, so a stop cannot interleave with the running
   * check and the launch.
   */
  @Synchronized
  fun stop(notify: Boolean) {
    val engineManager = MarsEngineManager
    engineManager.startEngineAsync()
    ScanState2.running.set(false)
    val success = 2
    if (notify){
      reportUpdateResult(success, paused)
    }
    ScanManager.callback.notifyScanEvent(false, false, success, !paused)
    // The scope is cancelled last, after the record, the notify and the event; any coroutine
    // launched on this object afterwards is cancelled at once.
    postUpdateEvent()
    (scope as CoroutineScope).cancel()
  }

  /**
   * A null request counts as released. Otherwise this returns true only if the request was in
   * either set. A second call for the same request returns false.
   */
  fun release(request: UpdateRequest?): Boolean {
    if (request == null) {
      return true
    }
    val removed1 = (requests as MutableSet<UpdateRequest>).remove(request)
    val removed2 = (scope as HashSet<UpdateRequest>).remove(request)
    // Both removals have already run, so the request leaves both sets even when the first removal
    // succeeds.
    val success = removed2 || removed1
    return success
  }

  @Synchronized
  fun startUpdate(isVisible: Boolean) {
    AnalyticsTrackerFallback.track(SssHelper.getDefault(), UpdateStartEvent())
    // When a run is already in progress, the code 6 result goes through the same record, notify
    // and event steps as stop, and nothing is launched.
    if (ScanState2.running.get()) {
      val code = 6
      reportUpdateResult(code, paused)
      ScanManager.callback.notifyScanEvent(false, false, code, !paused)
      Logger2.log("UpdatePattern", "Update pattern task exit, another update is running")
      postUpdateEvent()
    } else {
      (scope as CoroutineScope).launch {
        // Inside launch, this refers to the new coroutine's scope, so the task gets both this
        // manager and the scope it runs in.
        UpdatePatternTask(this@PatternUpdateManager, isVisible).run(this)
      }
    }
  }

  override fun toString(): String {
    return when(kind) {
      // Only kind 2 keeps a set in requests, so the cast happens only in that branch.
      2-> super.toString() + "{numRequests=" + (requests as Set<*>).size +
          ", isPaused=" + paused + "}"
      else-> super.toString()
    }
  }

  companion object {
    @Volatile
    @JvmField
    var instance: PatternUpdateManager? = null

    @JvmStatic
    fun getInstance(): PatternUpdateManager {
      // Double-checked locking: the volatile read skips the lock once an instance exists, and the
      // second check inside the lock stops two threads from both creating one.
      if (instance == null) {
        synchronized(PatternUpdateManager::class.java) {
          if (instance == null) {
            instance = PatternUpdateManager(0).apply {
              paused = false
              scope = Any()
            }
          }
        }
      }
      return instance!!
    }

    // Records the update result in the background.
    @JvmStatic
    fun reportUpdateResult(code: Int, allowCallbacks: Boolean) {
      val repo = AppLockBase.updateRepository
      val state = if (allowCallbacks) 2 else 1
      val context=ScanManager.callback.context
      val summary = TypefaceCompatUtil.getUpdateMessage(EnumMappers.toCodeValue(code), context)
      // The message is resolved on the calling thread and only the insert runs on IO, so this
      // method returns before the record is written.
      AppScope.instance().launch(Dispatchers.IO) { InsertRecordContinuation(state, summary, repo, null).invokeSuspend(Unit) }
    }

    // Posts an update event.
    @JvmStatic
    fun postUpdateEvent() {
      EventBus.post(ScanManager.dispatcher, ScanHelper())
    }

    @JvmStatic
    fun resultName(result: UpdateResult): String {
      val code = result.resultCode
      return when (code) {
        /*UPDATE_ALREADY_LATEST*/ 4-> "UPDATE_ALREADY_LATEST"
        /*UPDATE_SUCCESS*/ 1-> "UPDATE_SUCCESS"
        /*UPDATE_FATALERROR*/ 0-> "UPDATE_FATALERROR"
        /*UPDATE_WRONG_MD5*/ 2-> "UPDATE_WRONG_MD5"
        /*UPDATE_UPDATING*/ 3-> "UPDATE_UPDATING"
        /*UPDATE_NETWORK_ERROR*/ 5-> "UPDATE_NETWORK_ERROR"
        /*UPDATE_NOMORE_SPACE*/ 6-> "UPDATE_NOMORE_SPACE"
        /*UPDATE_LOAD_PATTERN_ERROR*/ 7-> "UPDATE_LOAD_PATTERN_ERROR"
        /*UPDATE_CONVERT_PATTERN_ERROR*/ 8-> "UPDATE_CONVERT_PATTERN_ERROR"
        /*UPDATE_NOPATTERNFOUND*/ 9-> "UPDATE_NOPATTERNFOUND"
        /*UPDATE_ENGINESTOPPED*/ 10-> "UPDATE_ENGINESTOPPED"
        /*UPDATE_SIGNALSTOPPED*/ 20-> "UPDATE_SIGNALSTOPPED"
        /*UPDATE_CANCELLED*/ 100-> "UPDATE_CANCELLED"
        else -> "No Result"
      }
    }

    @JvmStatic
    suspend fun updatePatternLoop(manager: PatternUpdateManager): UpdateResult? {
      val startMs = System.currentTimeMillis()
      // Wait up to five minutes for scanning to finish before updating
      while (System.currentTimeMillis() - startMs < 5 * 60 * 1000) {
        // Both scanning checks must be false. Each busy poll waits 200 ms, so the five-minute
        // window allows about 1500 polls before null is returned.
        if (ScanManager.isScanning() || ScanManager.isScanning.get()) {
          delay(200L)
          continue
        } else {
          Logger2.info("Update pattern, AU mode: 0")

          val holder=MarsEngineManager
          var engine = holder.getEngine()
          var updateResult = runPatternUpdate(engine)

          // Code 10 is the code that resultName labels UPDATE_ENGINESTOPPED.
          if (updateResult?.resultCode == 10) {
            // Reset the cached engine so a new one is obtained
            MarsEngineManager.engine = null
            engine = holder.getEngine()
            // Wait for the engine to restart, then retry once
            delay(1000L)
            // The retry's result is returned whatever its code; there is no second retry.
            updateResult = runPatternUpdate(engine)
          }
          return updateResult
        }
      }
      // null means scanning never stopped within the window.
      return null
    }

    @JvmStatic
    fun runPatternUpdate(engine: ScanEngine?): UpdateResult? {
      var updateResult: UpdateResult? = null
      var loopCnt = 0
      do {
        if (ScanManager.isScanning()) {
          Thread.sleep(500L)
          loopCnt++
          if (loopCnt > 120 * 30) { //30 mins
            break
          }
          continue
        }

        //Start mars update pattern request
        val scanConfig = MarsEngineManager.scanConfig
        Logger2.info("Update pattern from mars server: ${scanConfig?.domain}")
        Logger2.log("UpdatePattern", "Update pattern from mars - START, mode:${0}")

        // A null engine gives a null result, which is then logged with null fields.
        updateResult = engine?.updatePattern()
        var resultCode: Int? = null
        var networkErrorMsg: String? = null
        var patternInfo: String? = null

        if (updateResult != null) {
          resultCode = updateResult.resultCode
          networkErrorMsg = updateResult.networkErrorMsg
          patternInfo = updateResult.patternInfo
        }

        Logger2.log("UpdatePattern", "[Update Pattern] resultCode:$resultCode, networkErrorMsg:$networkErrorMsg, patternInfo:$patternInfo")
        break
      } while (true)

      return updateResult
    }
  }
}
