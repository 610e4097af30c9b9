/*
 * Each callback here does one fixed thing: a finished task logs that the review flow completed, a
 * dismissal stores is_main_tip_shown as true in app preferences, a post-task callback opens
 * ChatMainActivity with the given JSON string, and a result event is ignored.
 */
package com.google.android.exoplayer2.extractor.ogg

import android.content.Context
import app.log.Logger2
import callback.ResultEvent
import callback.ResultListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.pelsavio.landedor_sdk.activity.ChatMainActivity
import com.pelsavio.landedor_sdk.task.CopyTaskListener
import prefs.AppPreferences
import ui.callbacks.OnDismissListener

/**
 * One class serves several callback interfaces. No method branches on the type code.
 */
class a_2(private val type: Int) :
    CopyTaskListener,
    OnCompleteListener<Any?>,
    OnDismissListener,
    ResultListener {

    override fun onResult(event: ResultEvent) {
        // No operation
    }

    override fun onComplete(task: Task<Any?>) {
        Logger2.info("GoogleReviewHelper", "review flow completed.")
    }

    override fun onDismiss() {
        // Only true is ever written here, so nothing in this class clears the flag.
        AppPreferences.instance.putBoolean("is_main_tip_shown", true)
    }

    override fun onPostTask(context: Context, jsonArray: String) {
        ChatMainActivity.launch(context, jsonArray)
    }
}
