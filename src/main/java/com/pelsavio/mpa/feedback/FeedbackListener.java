package com.pelsavio.mpa.feedback;

/** Told once a feedback submission of MpaManager.sendFeedback ends. */
public interface FeedbackListener {
    void onFeedbackResult(FeedbackResult result);
}
