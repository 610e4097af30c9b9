/*
 * Name contains "FaceBook", so handleIntent treats it like RealtimeAlert4FaceBook.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

public class RealtimeAlert4FaceBookLite extends RealtimeAlert4Url {
}
