/*
 * Extends Callable2 and Kotlin's Function with external, infix, inline and operator flags,
 * restating isSuspend.
 */
package app.metadata;

import kotlin.Function;

public interface PropertyLike extends Callable2, Function {
   boolean isExternal();

   boolean isInfix();

   boolean isInline();

   boolean isOperator();

   @Override
   boolean isSuspend();
}
