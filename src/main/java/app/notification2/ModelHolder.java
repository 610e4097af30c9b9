/*
 * Immutable bundle for one notification: its index, an internal status string, the
 * NotificationData config and the NoticeInfo callback. All four values are set once in the
 * constructor.
 */
package app.notification2;

import notice.NoticeInfo;

/**
 * 通知 model 实体包装。
 */
public final class ModelHolder {

    public final int index;

    public final String status;

    public final NotificationData config;

    public final NoticeInfo callback;

    public ModelHolder(int i, String internalStatus, NotificationData notificationData, NoticeInfo noticeInfo) {
        super();
        index = i;
        status = internalStatus;
        config = notificationData;
        callback = noticeInfo;
    }
}
