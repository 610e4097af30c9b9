/*
 * Name contains "Snapchat", so handleIntent may show the notice view.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

public class RealtimeAlert4Snapchat extends RealtimeAlert4Url {
}
