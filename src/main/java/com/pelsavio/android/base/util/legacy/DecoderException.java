/*
 * Checked exception type with no members beyond those inherited from Exception.
 */
package com.pelsavio.android.base.util.legacy;

@Deprecated
public class DecoderException extends Exception {
}
