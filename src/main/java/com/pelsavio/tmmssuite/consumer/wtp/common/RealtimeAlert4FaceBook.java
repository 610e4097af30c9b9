/*
 * Name contains "FaceBook", so handleIntent may show the notice view.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

public class RealtimeAlert4FaceBook extends RealtimeAlert4Url {
}
