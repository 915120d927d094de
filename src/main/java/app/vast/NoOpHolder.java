/*
 * Empty class with no members or behavior.
 */
package app.vast;

public final class NoOpHolder {
}
