package app.metadata;

import java.util.List;

/**
 * An element that carries annotations; the base of the reflective views in this package.
 */
public interface Declarable {
   List getAnnotations();
}
