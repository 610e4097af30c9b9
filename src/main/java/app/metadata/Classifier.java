/*
 * A declaration exposing a descriptor, its members and whether it is inner.
 */
package app.metadata;

import java.util.List;

public interface Classifier extends Declarable {
   Descriptor getDescriptor();

   List getMembers();

   boolean isInner();
}
