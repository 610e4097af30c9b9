/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

public final class EmptyUiMarker {
}
