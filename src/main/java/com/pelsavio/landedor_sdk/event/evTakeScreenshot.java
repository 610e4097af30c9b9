/*
 * Carries one screenshot step: whether it is granted, the seq and result URL it belongs to, and
 * whether a screen capture is needed. Each setter returns this, so the sender can chain them.
 */
package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evTakeScreenshot {
    /**
     * Both booleans default to false, so an event built without setGranted(true) reads as not
     * granted and needing no capture.
     */
    private boolean granted;
    private String seq;
    private String resultUrl;
    private boolean needTakeScreen;

    public evTakeScreenshot() {
    }

    public evTakeScreenshot setGranted(boolean granted) {
        this.granted = granted;
        return this;
    }

    public evTakeScreenshot setSeq(String seq) {
        this.seq = seq;
        return this;
    }

    public evTakeScreenshot setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
        return this;
    }

    public evTakeScreenshot setNeedTakeScreen(boolean needTakeScreen) {
        this.needTakeScreen = needTakeScreen;
        return this;
    }

    public boolean isGranted() {
        return granted;
    }

    public String getSeq() {
        return seq;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public boolean isNeedTakeScreen() {
        return needTakeScreen;
    }
}
