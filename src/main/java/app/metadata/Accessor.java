/*
 * Combines FunctionLike with a zero-argument Function0, adding no members.
 */
package app.metadata;

import kotlin.jvm.functions.Function0;

public interface Accessor extends FunctionLike, Function0 {
}
