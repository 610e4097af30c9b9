package com.pelsavio.tmmssuite.consumer.wtp.common;

/** A step of the Wi-Fi security check posted on the event bus: its action and its result count. */
public final class WtpEvent {
    private final String action;
    private final int result;

    public WtpEvent(String action, int result) {
        this.action = action;
        this.result = result;
    }

    public String getAction() {
        return action;
    }

    public int getResult() {
        return result;
    }
}
