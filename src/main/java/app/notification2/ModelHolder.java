package app.notification2;

import notice.NoticeInfo;

import com.google.gson.internal.e_2;

/**
 * 通知 model 实体包装。
 */
public final class ModelHolder {

    public final int index;

    public final e_2 status;

    public final NotificationData config;

    public final NoticeInfo callback;

    /**
     * Every field is final and set only here. The arguments are stored as given, not copied.
     */
    public ModelHolder(int i, e_2 internalStatus, NotificationData notificationData, NoticeInfo noticeInfo) {
        super();
        index = i;
        status = internalStatus;
        config = notificationData;
        callback = noticeInfo;
    }
}
