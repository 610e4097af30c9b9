package com.pelsavio.tmmssuite.service;

/**
 * Names the anti-theft "snoop camera" e-mail request: the photo taken after failed unlock attempts,
 * sent with the device and account fields to ServiceConfig.HTTP_EMAIL_SERVER. The JSON body is built
 * by ProtocolJsonParser.genRequest from a field map and posted by CameraActivity.sendRequest.
 */
public final class SendEmailOfSnoopCameraRequest {
    private SendEmailOfSnoopCameraRequest() {
    }
}
