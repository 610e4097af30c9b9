/*
 * Named declaration that redeclares hashCode from Object, adding no other member.
 */
package app.metadata;

public interface Descriptor extends Named, Declarable {
   @Override
   int hashCode();
}
