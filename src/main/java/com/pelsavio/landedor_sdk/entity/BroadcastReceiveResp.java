/*
 * Holds the desk's broadcast state as read from the reply.
 */
package com.pelsavio.landedor_sdk.entity;

/** Broadcast state of the support desk. */
public class BroadcastReceiveResp extends BaseResp {
    /**
     * getBusy returns this empty instance, with false flags and a null message, unless the parsed
     * reply supplies its own.
     */
    private Busy busy = new Busy();

    public Busy getBusy() {
        return busy;
    }

    public static class Busy {
        private boolean offDuty;
        private String offWorkMessage;
        private boolean hideentrypoint;

        public boolean getOffDuty() {
            return offDuty;
        }

        public String getOffWorkMessage() {
            return offWorkMessage;
        }

        public boolean getHideentrypoint() {
            return hideentrypoint;
        }
    }
}
