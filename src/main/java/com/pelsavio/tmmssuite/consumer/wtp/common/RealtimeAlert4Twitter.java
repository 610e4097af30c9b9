/*
 * Name contains "Twitter", so handleIntent may show the notice view.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

public class RealtimeAlert4Twitter extends RealtimeAlert4Url {

}
