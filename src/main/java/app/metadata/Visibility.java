/*
 * Four visibility levels; ordinal order runs from PUBLIC to PRIVATE.
 */
package app.metadata;

public enum Visibility {
   PUBLIC,
   PROTECTED,
   INTERNAL,
   PRIVATE;

   private Visibility() {
   }
}
