/*
 * Final subclass of AdapterBase that adds no members of its own.
 */
package app.shared;

import app.adapter.AdapterBase;

public final class AdapterStub extends AdapterBase {
}
