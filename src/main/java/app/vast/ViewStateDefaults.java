/*
 * Holds a mutable static default state, initialized to 2.
 */
package app.vast;

public final class ViewStateDefaults {
    public static int defaultState;
    static {
        defaultState = 2;
    }
}
