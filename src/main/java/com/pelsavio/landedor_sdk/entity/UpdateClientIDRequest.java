package com.pelsavio.landedor_sdk.entity;

/** Updates the device's encrypted id and FCM registration id for the session. */
public class UpdateClientIDRequest extends BaseRequest {
    private String uuid;
    private String fcmRegistrationID;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setFcmRegistrationID(String fcmRegistrationID) {
        this.fcmRegistrationID = fcmRegistrationID;
    }
}
