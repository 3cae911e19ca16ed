/*
 * Marker interface that extends kotlin.g and adds no members of its own.
 */
package unnamed;

public interface ScopeElement extends kotlin.g {
}
