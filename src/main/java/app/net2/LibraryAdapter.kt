/*
 * Implements a wide set of library callback and factory interfaces in one class, most of whose
 * methods either do nothing or return a fresh, unpooled object. The kind given at construction is
 * read only by construct, which picks the collection type; no other instance state is kept.
 * Stack-trace trimming, GIF encoding to a file, media source setup from an AssetFileDescriptor and
 * a synchronized TrackerRepository lookup carry the real logic. The companion adds ALPN
 * protocol-name helpers, with concatLengthPrefixed built on alpnProtocolNames, plus a plain GET
 * fetch and a VM check.
 */
package app.net2

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.M_2
import androidx.room.g_2
import androidx.room.s_2
import bitmappool.BitmapPool
import bufferutil.ByteBufferUtil
import stream.Buffer
import callbacks.StateCallback
import com.bumptech.glide.manager.e_2
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.internal.ObjectConstructor
import app.log.Logger2
import com.pelsavio.tmmssuite.common.widgets.draglistview.DragListView
import crash.StackTraceTrimmingStrategy
import engine.Resource
import app.task4.TaskExecutors
import gif.GifDrawable
import gif.GifFrameLoader
import http.Protocol
import keys.PoolableDigestContainer
import listeners.EventListener
import media.cache.Options
import load.ResourceEncoder
import network.FetchResult
import pipeline.PipelineCallback
import pipeline.PipelineStage
import pipelinehandlers.StageHandler
import pools.PoolFactory
import snap.SnapEdgeStrategy
import sqlite.OpenHelper
import sqlite.OpenHelperFactory
import sqliteframework.FrameworkOpenHelper
import video.MediaInitializer
import app.wifi.db.TrackerRepository
import wifi.WifiDao
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.TreeMap

open class LibraryAdapter(val kind: Int) : SnapEdgeStrategy, e_2, ObjectConstructor<Any>, StateCallback,
  StackTraceTrimmingStrategy, BitmapPool, PoolFactory<Any>, StageHandler, MediaInitializer<Any>, OpenHelperFactory,
  EventListener, ResourceEncoder<Any>, DragListView.DragListListener {

  /**
   * No pooling: get and getDirty always allocate a new bitmap and put recycles the one handed in,
   * so a bitmap must not be used after put.
   */
  override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, config)
    return bitmap
  }

  override fun put(bitmap: Bitmap) {
    bitmap.recycle()
  }

  override fun getEncodeStrategy(options: Options): Int =
    1

  /**
   * Each call wraps a new SHA-256 MessageDigest; NoSuchAlgorithmException is rethrown as an
   * unchecked RuntimeException.
   */
  override fun create(): Any {
    return try {
      PoolableDigestContainer(MessageDigest.getInstance("SHA-256"))
    } catch (exception: NoSuchAlgorithmException) {
      throw RuntimeException(exception)
    }
  }

  /**
   * Builds a FrameworkOpenHelper from the configuration's fields, casting each; a field of another
   * type throws ClassCastException.
   */
  override fun create(configuration: g_2): OpenHelper {
    val lockCode = configuration.c as String
    val size = configuration.d as s_2
    val oat = configuration.b as Context
    val useNoBackupDirectory = configuration.a
    return FrameworkOpenHelper(oat, lockCode, size, useNoBackupDirectory)
  }

  /**
   * Pass-through stage: continues the pipeline at once without looking at source.
   */
  override fun handle(source: PipelineStage, callback: PipelineCallback) {
    callback.proceed()
  }

  override fun trimMemory(level: Int) {
  }

  override fun getChildEdge(targetView: View, helper: M_2): Int {
    val start = helper.e(targetView)
    return helper.c(targetView) + start
  }

  override fun clearMemory() {
  }

  // Keeps the first and last 512 frames of overly long stack traces.
  override fun getTrimmedStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
    // Example: a 2000-frame trace keeps frames 0–511 and 1488–1999; traces of up to 1024 frames
    // come back as the same array.
    if (elements.size <= 1024) {
      return elements
    } else {
      val trimmed = arrayOfNulls<StackTraceElement>(1024)
      System.arraycopy(elements, 0, trimmed, 0, 512)
      System.arraycopy(elements, elements.size - 512, trimmed, 512, 512)
      // Both copies fill all 1024 slots, so requireNoNulls does not throw here.
      return trimmed.requireNoNulls()
    }
  }

  override fun encode(data: Any, file: File, options: Options): Boolean {
    // The casts are unchecked: a wrong resource or loader type throws ClassCastException, since
    // only IOException is caught below.
    val drawable = (data as Resource<*>).get() as GifDrawable
    try {
      val byteBuffer = (drawable.state.frameLoader as GifFrameLoader).gifDecoder.rawData
        .asReadOnlyBuffer()
      // The read-only view has its own position, so writing it out leaves the decoder's buffer
      // position as it was.
      ByteBufferUtil.toFile(byteBuffer, file)
      return true
    } catch (e: IOException) {
      // 5 is Log.WARN, so the failure is logged only when the GifEncoder tag is loggable at
      // warning level; either way the result is false.
      if (Log.isLoggable("GifEncoder", 5)) {
        android.util.Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
      }

      return false
    }
  }

  override fun construct(): Any {
    return when (kind) {
      13 -> TreeMap<Any, Any>()
      else -> ArrayDeque<Any>()
    }
  }

  override fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap {
    return Bitmap.createBitmap(width, height, config)
  }

  override fun getContainerEdge(helper: M_2): Int = helper.g()

  @Throws(IOException::class)
  override fun initializeExtractor(extractor: MediaExtractor, o: Any) {
    // Only the descriptor's slice, from startOffset for length bytes, reaches the extractor, so an
    // asset stored inside a larger file is read correctly.
    o as AssetFileDescriptor
    extractor.setDataSource(o.fileDescriptor, o.startOffset, o.length)
  }

  @Synchronized
  fun getRepository(context: Context, wifiDao: WifiDao, taskExecutors: TaskExecutors): TrackerRepository {
    Logger2.log("c", "Getting the repository")
    val cached = TrackerRepository.instance
    if (cached != null) {
      return cached
    }

    return synchronized(TrackerRepository.lock) {
      val repository = TrackerRepository(wifiDao, taskExecutors)
      Logger2.log("c", "Made new repository")
      TrackerRepository.instance = repository
      repository
    }
  }

  override fun initialize(retriever: MediaMetadataRetriever, model: Any?) {
    model as AssetFileDescriptor
    retriever.setDataSource(model.fileDescriptor, model.startOffset, model.length)
  }

  @Throws(PackageManager.NameNotFoundException::class)
  fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
    // Throws NameNotFoundException when no package by that name is installed.
    return manager.getPackageInfo(packageName, 64).signatures
  }

  /**
   * Playback state callbacks are accepted and ignored.
   */
  fun onStarted() {
  }

  fun onStopped() {
  }

  fun onPositionChanged(value: Long) {
  }

  fun onDurationChanged(value: Long) {
  }

  fun onReset() {
  }

  companion object {
    @JvmField
    var instance: LibraryAdapter? = null

    // Protocol names usable for ALPN; HTTP/1.0 is left out.
    @JvmStatic
    fun alpnProtocolNames(protocols: List<Protocol>): ArrayList<String> {
      // Example: [HTTP_1_0, HTTP_1_1, HTTP_2] keeps the last two, and their names come back in the
      // same order.
      val list = ArrayList<Protocol>()
      for (protocol in protocols) {
        if (protocol != Protocol.HTTP_1_0) {
          list.add(protocol)
        }
      }
      val names = ArrayList<String>(list.size)
      for (protocol in list) {
        names.add(protocol.protocol)
      }
      return names
    }

    // Encodes each protocol name prefixed by its length byte.
    @JvmStatic
    @Throws(EOFException::class)
    fun concatLengthPrefixed(protocols: List<Protocol>): ByteArray {
      val buffer = Buffer()
      for (name in alpnProtocolNames(protocols)) {
        // Each entry is one length byte followed by the name's UTF-8 bytes, e.g. an
        // eight-character ASCII name adds nine bytes.
        buffer.writeByte(name.length)
        buffer.writeUtf8(name)
      }
      // Reading buffer.size bytes drains the whole buffer into the result.
      return buffer.readByteArray(buffer.size)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun fetchSync(url: String): FetchResult {
      // Firebase Performance instrumentation wraps the connection for network monitoring; the
      // connection is not closed here but handed to FetchResult.
      val connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
      connection.requestMethod = "GET"
      connection.connect()
      return FetchResult(connection)
    }

    @JvmStatic
    fun isDalvik(): Boolean {
      // With the literal on the left, a missing java.vm.name property compares as false instead of
      // throwing.
      return "Dalvik" == System.getProperty("java.vm.name")
    }
  }
}
