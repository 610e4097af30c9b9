/*
 * Exception that carries only a message; both constructors pass just the string to Exception.
 */
package com.pelsavio.android.base.util

class Base64DecoderException : Exception {
	constructor(s: String) : super(s)

	constructor(s: String?, index: Int) : super(s)
}
