package com.pelsavio.landedor_sdk.entity;

/** Acknowledges received messages; the sequence numbers go in the base request. */
public class AckMsgRequest extends BaseRequest {
}
