package app.metadata;

/**
 * An element known by a name.
 */
public interface Named {
   String getName();
}
