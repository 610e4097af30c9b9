/*
 * Adds nothing; its name matches no handleIntent check, so the notice stays hidden.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

public class RealtimeAlert4WhatsApp extends RealtimeAlert4Url {
}
