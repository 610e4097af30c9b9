package app.metadata;

import u9.e_2;

/**
 * Adds modifier flags to Callable2. isSuspend is redeclared unchanged.
 */
public interface PropertyLike extends Callable2, e_2 {
   boolean isExternal();

   boolean isInfix();

   boolean isInline();

   boolean isOperator();

   @Override
   boolean isSuspend();
}
