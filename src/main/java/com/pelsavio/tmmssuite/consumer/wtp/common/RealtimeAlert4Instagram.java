/*
 * Name contains "Instagram", so handleIntent may show the notice view.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

public class RealtimeAlert4Instagram extends RealtimeAlert4Url {
}
