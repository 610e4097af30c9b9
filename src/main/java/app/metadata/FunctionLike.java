/*
 * Extends PropertyLike without adding any members of its own.
 */
package app.metadata;

public interface FunctionLike extends PropertyLike {
}
