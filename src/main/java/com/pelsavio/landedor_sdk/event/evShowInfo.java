/*
 * Reports the outcome of sending a chat message as a short description, a detail string and an OK
 * or ERROR type, all three fixed at construction.
 */
package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus with the result of sending a chat message. */
public class evShowInfo {
    public enum InfoType { OK, ERROR }

    private final String desc;
    private final String detail;
    private final InfoType type;
    /**
     * This is the only field that can change after construction, and it stays null unless setSeq
     * is called.
     */
    private String seq;

    public evShowInfo(String desc, String detail, InfoType type) {
        this.desc = desc;
        this.detail = detail;
        this.type = type;
    }

    public evShowInfo setSeq(String seq) {
        this.seq = seq;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public String getDetail() {
        return detail;
    }

    public InfoType getType() {
        return type;
    }

    public String getSeq() {
        return seq;
    }
}
