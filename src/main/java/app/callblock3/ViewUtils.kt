/*
 * Gathers stand-alone helpers for views, key events, dialogs, progression arithmetic and result
 * wrapping. The two key-event helpers do their own work only below API 28. On newer releases one
 * returns false and the other hands the event straight to the delegate. Reflection lookups are
 * cached in top-level fields shared by the whole process. Each lookup runs once, its result is
 * kept even when null, and a resolved flag stops retries. createFailure and throwOnFailure pair
 * up: a FailureResult built by the first is rethrown by the second.
 */
@file:JvmName("ViewUtils")

package app.callblock3

import android.app.ActionBar
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.SparseArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import app.callblock.listeners.DialogDismissClickListener
import app.guide.ActionClickListener
import app.login.listeners.WelcomeActionCallback
import app.pkg.RiskType
import app.result.FailureResult
import androidx.core.view.KeyEventDispatcher
import app.ui.KeyEventTagHolder
import app.ui.UnhandledKeyEventHelper
import com.pelsavio.callblock.ui.EditScamAlertContactActivity
import com.pelsavio.tmmssuite.consumer.main.ui.OptionClickListener
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Set after the onMenuKeyEvent lookup has been tried, whether it succeeded or not, so the search
 * is never repeated.
 */
var isMenuMethodResolved: Boolean = false

/**
 * Looked up on the class of the first action bar that reaches the menu-key path; stays null when
 * that class has no such method.
 */
var onMenuKeyEventMethod: Method? = null

/**
 * Same once-only flag for the Dialog listener field lookup.
 */
var isOnKeyListenerResolved: Boolean = false

/**
 * Dialog's private key listener field, already made accessible; null when the lookup failed.
 */
var onKeyListenerField: Field? = null

var names: kotlin.Array<String>? = null

/**
 * Wraps a throwable so it can travel as an ordinary value; throwOnFailure turns it back into a
 * thrown exception.
 */
fun createFailure(exception: kotlin.Throwable): FailureResult {
    return FailureResult(exception)
}

/**
 * Walks the tree depth-first and sets every descendant, but never the group passed in.
 */
fun setChildrenEnabled(group: android.view.ViewGroup, enabled: Boolean) {
    for (i in 0 until group.childCount) {
        val child = group.getChildAt(i)
        child.setEnabled(enabled)

        // 如果该child是ViewGroup则需要递归
        // 如果该View是ViewGroup的实例
        if (child is ViewGroup) {
            setChildrenEnabled(child, enabled)
        }
    }
}

/**
 * Returns true only below API 28, when some view has captured the event's key code in this view's
 * tag holder. On API 28 and later it returns false.
 */
public fun handleUnhandledKeyEvent(
    v: android.view.View,
    event: android.view.KeyEvent,
): Boolean {
    // Reading these makes sure the helper classes are initialized.
    @Suppress("UNUSED_VARIABLE")
    val viewMap = UnhandledKeyEventHelper.viewMap
    if (Build.VERSION.SDK_INT < 28) {
        @Suppress("UNUSED_VARIABLE")
        val registeredViews = KeyEventTagHolder.registeredViews

        // The holder is created lazily and stored on the view under a fixed tag id, so later
        // events see the same state.
        var holder = v.getTag(2131363755) as KeyEventTagHolder?
        if (holder == null) {
            holder = KeyEventTagHolder()
            holder.listenerViews = null
            holder.capturedKeys = null
            holder.lastKeyEvent = null
            v.setTag(2131363755, holder)
        }

        // Handles each key event only once.
        val lastKeyEvent: Reference<*>? = holder.lastKeyEvent
        if (lastKeyEvent == null || lastKeyEvent.get() !== event) {
            // Held weakly so the holder never keeps the event alive; a repeat call with the same
            // event object skips this block and returns false.
            holder.lastKeyEvent = WeakReference(event)
            if (holder.capturedKeys == null) {
                holder.capturedKeys = SparseArray()
            }
            val capturedKeys = holder.capturedKeys!!
            var reference: Reference<*>? = null
            // On key up the capture is removed as it is read, so the up event ends it; other
            // actions only look it up.
            if (event.action == KeyEvent.ACTION_UP) {
                val index = capturedKeys.indexOfKey(event.keyCode)
                if (index >= 0) {
                    reference = capturedKeys.valueAt(index) as WeakReference<*>
                    capturedKeys.removeAt(index)
                }
            }
            if (reference == null) {
                reference = capturedKeys.get(event.keyCode) as WeakReference<*>?
            }
            if (reference != null) {
                // A target that was collected or is detached is skipped, yet true is still
                // returned because a capture existed.
                val target = reference.get() as View?
                if (target != null && androidx.core.view.ViewCompat.isAttachedToWindow(target)) {
                    val listeners = target.getTag(2131363756) as ArrayList<*>?
                    if (listeners != null) {
                        val last = listeners.size - 1
                        if (last >= 0) {
                            // Stored entries are never of the listener type, so the cast fails.
                            listeners[last]!!.javaClass
                            throw ClassCastException()
                        }
                    }
                }
                return true
            }
        }
    }
    return false
}

/**
 * Reproduces the platform's dispatch order for activities and dialogs below API 28, returning true
 * as soon as any stage consumes the event.
 */
fun dispatchKeyEvent(
    delegate: KeyEventDispatcher.Component?,
    view: android.view.View?,
    callback: android.view.Window.Callback?,
    event: android.view.KeyEvent,
): Boolean {
    if (delegate == null) {
        return false // Delegate is null, cannot dispatch.
    }

    // On API 28 and later the delegate dispatches the event directly.
    if (Build.VERSION.SDK_INT >= 28) {
        return delegate.superDispatchKeyEvent(event)
    }

    when (callback) {
        is Activity -> {

            // Activity order: notify user interaction, offer the menu key to the action bar, then
            // the window, then pre-hierarchy listeners, and last the activity's own key callbacks.
            callback.onUserInteraction()
            val window: Window = callback.window
            if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                val actionBar: ActionBar? = callback.actionBar
                if (event.keyCode == KeyEvent.KEYCODE_MENU && (actionBar != null)) {

                    // Looks up onMenuKeyEvent by reflection only once and caches it.
                    if (!isMenuMethodResolved) {
                        try {
                            onMenuKeyEventMethod = actionBar.javaClass.getMethod(
                                "onMenuKeyEvent",
                                KeyEvent::class.java,
                            )
                        } catch (e: NoSuchMethodException) {
                        }
                        // Set even when the method was not found, so later menu presses do not
                        // search again.
                        isMenuMethodResolved = true
                    }

                    val handled: Boolean?
                    handled = onMenuKeyEventMethod?.let {
                        try {
                            return@let it.invoke(actionBar, event) as Boolean?
                        } catch (ignored: IllegalAccessException) {
                        } catch (ignored: InvocationTargetException) {
                        }
                        return@let null
                    }
                    if (handled == true) {
                        return true
                    }
                }
            }
            if (window.superDispatchKeyEvent(event)) {
                return true
            }
            val decorView = window.decorView
            if (KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
                return true
            }
            // KeyEvent.dispatch calls the activity's own onKeyDown/onKeyUp, with the decor view's
            // dispatcher state tracking long presses.
            return event.dispatch(callback, decorView?.keyDispatcherState, callback)
        }

        is Dialog -> {
            val dialog: Dialog = callback

            // The dialog's registered key listener gets the first chance at the event, read by
            // reflection since the field is private.
            if (!isOnKeyListenerResolved) {
                try {
                    onKeyListenerField = Dialog::class.java
                        .getDeclaredField("mOnKeyListener")
                        .apply { isAccessible = true }
                } catch (e: NoSuchFieldException) {
                }
                isOnKeyListenerResolved = true
            }
            var onKeyListener: DialogInterface.OnKeyListener? = null
            onKeyListenerField?.let {
                try {
                    onKeyListener = it.get(dialog) as DialogInterface.OnKeyListener?
                } catch (e: IllegalAccessException) {
                    // On access failure the listener stays null and dispatch goes on to the
                    // window.
                    return@let
                }
            }
            if (onKeyListener?.onKey(dialog, event.keyCode, event) == true) {
                return true
            }
            // The dialog must have a window; a null window throws here.
            val window = dialog.window!!
            if (window.superDispatchKeyEvent(event)) {
                return true
            }
            val decorView = window.decorView
            if (KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
                return true
            }
            return event.dispatch(dialog, decorView?.keyDispatcherState, dialog)
        }

        else -> {

            // Other callbacks: try the view first, then the delegate.
            if ((view != null) &&
                KeyEventDispatcher.dispatchBeforeHierarchy(view, event)
            ) {
                return true
            }
            return delegate.superDispatchKeyEvent(event)
        }
    }
}

/**
 * Calculates the last element of a progression.
 *
 * Progression defined by range [start, end] and [step]. The [end] is not included in the progression if (start - end) % step != 0.
 */
fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
    when {
        // Example with step 3 from 0 to 10: differenceModulo(10, 0, 3) = 1, so the result is 9.
        // From 1 to 10 the difference is 0, giving 10. An empty or one-point range returns end
        // unchanged.
        step > 0 -> return if (start >= end) end else end - differenceModulo(
            end,
            start,
            step
        )
        // Example with step -4 from 10 to 1: differenceModulo(10, 1, 4) = mod(2 - 1, 4) = 1, so
        // the last element is 2 (10, 6, 2).
        step < 0 -> return if (start <= end) end else end + differenceModulo(
            start,
            end,
            -step
        )
        else -> throw kotlin.IllegalArgumentException("Step is zero.")
    }
}

/** Calculates `(a - b)` modulo `c`.*/
private fun differenceModulo(a: Int, b: Int, c: Int): Int {
    // Reducing each operand first keeps the subtraction within (-c, c), so it cannot overflow for
    // a positive c.
    return mod(mod(a, c) - mod(b, c), c)
}

/**
 * Calculates the modulo of integers.
 *
 * The `mod` function satisfies the property `(a + b * n) mod b == a mod
 * b`, dividing `a` by `b` rounding towards the smaller quotient.
 *
 * Unlike the `%` operator, `mod` always returns a non-negative number for a positive `b`.
 */
private inline fun mod(a: Int, b: Int): Int {
    val mod = a % b
    // Example: -7 % 3 is -1, which is shifted to 2.
    return if (mod >= 0) mod else mod + b
}

/**
 * Tests each of n's four bytes from the most significant down. Shifting left by 8*i brings byte i
 * to the top and ushr 24 extracts it. Any byte equal to 95 gives RANSOMWARE; otherwise exactly 1
 * for isExecutable gives DANGEROUS and any other value SUSPICIOUS. Example: n = 95 shl 16 matches
 * at i = 1.
 */
fun toThreatLevel(n: Int, isExecutable: Int): RiskType {
    for (i in 0..3) {
        if (95 == ((n shl 8 * i) ushr 24)) {
            return RiskType.RANSOMWARE
        }
    }
    return if (isExecutable == 1) {
        RiskType.DANGEROUS
    } else RiskType.SUSPICIOUS
}

fun showConfirmDialog(
    ctx: Context?, isIncoming: Boolean,
    walletCustomListener: WelcomeActionCallback?,
): AlertDialog {
    // A null context throws here.
    val inflater = ctx!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view = inflater.inflate(2131558878, null)
    val dialog = AlertDialog.Builder(ctx, 2131951987)
        .setView(view)
        .create()

    dialog.window?.setBackgroundDrawableResource(2131231797)

    val btnCancel = view.findViewById<Button>(2131362110)
    val btnRemove = view.findViewById<Button>(2131363254)

    // Cancel dismisses through the shared listener; remove hands the direction flag, callback,
    // dialog and context to OptionClickListener.
    btnCancel.setOnClickListener(DialogDismissClickListener(dialog, 5))
    btnRemove.setOnClickListener(
        OptionClickListener(
            isIncoming,
            walletCustomListener,
            dialog,
            ctx
        )
    )
    // Shown before returning, so the caller receives a dialog that is already visible.
    dialog.show()
    return dialog
}

/**
 * Builds the same kind of dialog from another layout; confirm passes emailHandler to
 * ActionClickListener. The dialog is shown but not returned.
 */
fun showEditContactDialog(
    ctx: EditScamAlertContactActivity, emailHandler: Function1<*, *>,
) {
    val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view = inflater.inflate(2131558546, null)
    val dialog = AlertDialog.Builder(ctx, 2131951987)
        .setView(view)
        .create()

    dialog.window?.setBackgroundDrawableResource(2131231797)

    val btnCancel = view.findViewById<Button>(2131362110)
    val btnConfirm = view.findViewById<Button>(2131363254)

    btnCancel.setOnClickListener(
        DialogDismissClickListener(
            dialog,
            2
        )
    )
    btnConfirm.setOnClickListener(ActionClickListener(emailHandler, dialog, 19))

    dialog.show()
}

/**
 * Any value other than a FailureResult, null included, passes without effect.
 */
fun throwOnFailure(result: Any?) {
    if (result is FailureResult) throw result.exception
}
