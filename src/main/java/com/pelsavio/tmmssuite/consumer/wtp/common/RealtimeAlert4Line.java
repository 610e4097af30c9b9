/*
 * Name contains "Line", so handleIntent may show the notice view.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

public class RealtimeAlert4Line extends RealtimeAlert4Url {
}
