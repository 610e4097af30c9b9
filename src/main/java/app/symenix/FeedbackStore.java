/*
 * Opens one MMKV store by ID at class initialization; MMKV.initialize must have run first.
 */
package app.symenix;

import com.tencent.mmkv.MMKV;

public abstract class FeedbackStore {
    public static final MMKV store = MMKV.mmkvWithID("fraud_buster_feedback_mmkv");
}
