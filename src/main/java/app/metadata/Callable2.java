/*
 * Describes a callable declaration: parameters, return and type parameters, visibility, modifier
 * flags, and invocation positionally or through an argument map.
 */
package app.metadata;

import java.util.List;
import java.util.Map;

public interface Callable2 extends Declarable {
   List getParameters();

   Classifier getReturnType();

   List getTypeParameters();

   Visibility getVisibility();

   Object call(Object... args);

   Object callBy(Map args);

   boolean isAbstract();

   boolean isFinal();

   boolean isOpen();

   boolean isSuspend();
}
