package com.pelsavio.landedor_sdk.entity;

/** Asks for an upload url for a file that is to be sent in the chat. */
public class GetFileUrlRequest extends BaseRequest {
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
