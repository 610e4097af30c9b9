package com.pelsavio.landedor_sdk.event;

import com.pelsavio.landedor_sdk.database.MsgEntry;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evReSendMsg {
    private MsgEntry msg;

    public evReSendMsg(MsgEntry msg) {
        this.msg = msg;
    }

    public MsgEntry getMsg() {
        return msg;
    }
}
