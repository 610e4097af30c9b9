/*
 * Debug panel that shows a feature list through a controller in a RecyclerView. The list is built
 * once at creation and rebuilt whenever a ConfigSyncRequest arrives on the event bus; that
 * subscription is bound to a Job that is released when the view detaches.
 */
package com.pelsavio.tmmssuite.debug

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.ViewRemoteConfigDebugMenuBinding
import app.debugtools.ConfigSyncRequest
import app.debugtools.FeatureEpoxyController
import app.coroutine.EventBusHolder
import kotlinx.coroutines.Job
import app.util.AppUtils

class RemoteConfigDebugMenuView @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context) {

    val adapter = FeatureEpoxyController().apply {
        initialize()
    }

    val binding = ViewRemoteConfigDebugMenuBinding.inflate(LayoutInflater.from(context), this, true)

    // 用於接收 UI 通訊事件的訂閱 Job
    val uiCommunicationRegister = Job()

    init {
        EventBusHolder.getBus().subscribe(uiCommunicationRegister, eventClass = ConfigSyncRequest::class.java) {
            adapter.requestModelBuild()
        }

        binding.recyclerView.apply {
            // 高度修正 : 設定為螢幕的 75% 減去結構外框的高度
            val fixedHeight = (AppUtils.screenHeight(context) * 0.75f) -
                    AppUtils.dpToPx(context, 40f)
            layoutParams = layoutParams.apply {
                height = fixedHeight.toInt()
            }

            layoutManager = LinearLayoutManager(context)
            // Qualified because inside apply a bare adapter would mean the RecyclerView's own
            // adapter property.
            adapter = this@RemoteConfigDebugMenuView.adapter
        }

        binding.composeViewFeatureRefresh.viewTreeObserver.addOnGlobalLayoutListener {
            // 膠囊按鈕設為圓角
            binding.composeViewFeatureRefresh.clipToOutline = true
        }

        // 初始刷新
        adapter.requestModelBuild()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBusHolder.release(uiCommunicationRegister)
    }
}
