/*
 * A variable readable through get, also a zero-argument function, exposing delegate and getter.
 */
package app.metadata;

import kotlin.jvm.functions.Function0;

public interface PropertyAccessor extends Variable, Function0 {
   Object get();

   Object getDelegate();

   Accessor getGetter();
}
