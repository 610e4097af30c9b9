/*
 * Name contains "Messenger", so handleIntent may show the notice view.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

public class RealtimeAlert4Messenger extends RealtimeAlert4Url {

}
