package com.google.android.exoplayer2.extractor.ogg

import com.google.android.exoplayer2.analytics.AnalyticsListener as AnalyticsListener2
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceView
import androidx.appcompat.widget.B1_2
import app.log.Logger2
import callback.ResultEvent
import callback.ResultListener
import com.google.android.datatransport.Transformer
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.extractor.TrackOutput
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor
import com.google.android.exoplayer2.extractor.ts.PsExtractor
import com.google.android.exoplayer2.extractor.ts.TsExtractor
import com.google.android.exoplayer2.extractor.wav.WavExtractor
import com.google.android.exoplayer2.metadata.id3.Id3Decoder
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor
import com.google.android.exoplayer2.source.chunk.ChunkExtractor
import com.google.android.exoplayer2.source.chunk.MediaParserChunkExtractor
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.util.DebugViewProvider
import com.google.android.exoplayer2.video.ColorInfo
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import com.google.firebase.messaging.l_2
import com.pelsavio.landedor_sdk.activity.ChatMainActivity
import com.pelsavio.landedor_sdk.task.CopyTaskListener
import components.InstanceFactory
import executors.MainThreadExecutor
import prefs.AppPreferences
import report.ReportModel
import ui.callbacks.OnDismissListener
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.ScheduledExecutorService

/**
 * One class serves many factory and callback interfaces. The type code selects results only in
 * methods that branch on it, and the other methods ignore it.
 */
class a_2(private val type: Int) :
    ExtractorsFactory,
    Id3Decoder.FramePredicate,
    Bundleable.Creator<Bundleable>,
    ChunkExtractor.Factory,
    CacheKeyFactory,
    DebugViewProvider,
    Continuation<Any?, Int>,
    AnalyticsListener2,
    InstanceFactory,
    Transformer<ReportModel, ByteArray>,
    CopyTaskListener,
    OnCompleteListener<Any?>,
    OnDismissListener,
    ResultListener {

    override fun createExtractors(): Array<Extractor> {
        // Codes 0 to 5 pick one extractor each. Every other code, including negatives, yields the
        // WAV extractors.
        return when (type) {
            0 -> OggExtractor.a()
            1 -> Ac3Extractor.a()
            2 -> Ac4Extractor.a()
            3 -> AdtsExtractor.a()
            4 -> PsExtractor.a()
            5 -> TsExtractor.a()
            else -> WavExtractor.a()
        }
    }

    /**
     * An IOException during encoding is swallowed, so callers get whatever bytes were written,
     * possibly none, instead of an error.
     */
    override fun apply(obj: ReportModel): ByteArray {
        val objWriter = l_2.a
        val byteArrayOutputStream = ByteArrayOutputStream()
        try {
            objWriter.encode(obj, byteArrayOutputStream)
        } catch (e: IOException) {
        }
        return byteArrayOutputStream.toByteArray()
    }

    override fun evaluate(i: Int, i1: Int, i3: Int, i4: Int, i5: Int): Boolean {
        return Id3Decoder.a(i, i1, i3, i4, i5)
    }

    override fun createExtractors(uri: Uri, map: Map<String, List<String>>): Array<Extractor> {
        // This instance is passed along with its type code.
        return com.google.android.exoplayer2.extractor.b_2.a(this, uri, map)
    }

    override fun create(container: B1_2): Any {
        // Only codes 20 and 26 to 28 are mapped. Any other code returns the main-thread executor.
        return when (type) {
            20 -> FirebaseMessagingRegistrar.a(container)
            26 -> ExecutorsRegistrar.a.get() as ScheduledExecutorService
            27 -> ExecutorsRegistrar.c.get() as ScheduledExecutorService
            28 -> ExecutorsRegistrar.b.get() as ScheduledExecutorService
            else -> MainThreadExecutor.INSTANCE
        }
    }

    /**
     * Results are ignored for every type code.
     */
    override fun onResult(event: ResultEvent) {
        // No operation
    }

    override fun fromBundle(bundle: Bundle): Bundleable {
        // Unlisted codes, such as 10 or 20, all fall to VideoSize.
        return when (type) {
            8 -> AdPlaybackState.a(bundle)
            9 -> AdPlaybackState.AdGroup.a(bundle)
            12 -> Cue.a(bundle)
            13 -> CueGroup.a(bundle)
            16 -> ColorInfo.a(bundle)
            else -> VideoSize.a(bundle)
        }
    }

    /**
     * Logged whether the task succeeded or failed.
     */
    override fun onComplete(task: Task<Any?>) {
        Logger2.info("GoogleReviewHelper", "review flow completed.")
    }

    override fun onDismiss() {
        // Stored on every dismiss, whatever the type code.
        AppPreferences.instance.putBoolean("is_main_tip_shown", true)
    }

    override fun then(task: Task<Any?>): Int {
        // The task result is ignored and 403 is always returned.
        return 403
    }

    override fun onPostTask(context: Context, jsonArray: String) {
        ChatMainActivity.launch(context, jsonArray)
    }

    override fun createProgressiveMediaExtractor(
        i: Int,
        format: Format,
        z: Boolean,
        list: List<Format>,
        trackOutput: TrackOutput?,
        playerId2: PlayerId
    ): ChunkExtractor? {
        // Only code 10 selects the bundled extractor. Every other code uses the MediaParser one.
        return when (type) {
            10 -> BundledChunkExtractor.a(i, format, z, list, trackOutput, playerId2)
            else -> MediaParserChunkExtractor.a(i, format, z, list, trackOutput, playerId2)
        }
    }

    override fun buildCacheKey(dataSpec: DataSpec): String {
        return com.google.android.exoplayer2.upstream.cache.a_2.a(dataSpec)
    }

    override fun getDebugPreviewSurfaceView(width: Int, height: Int): SurfaceView? {
        return com.google.android.exoplayer2.util.a_2.a(width, height)
    }
}
