/*
 * Exposes the shared foreground flag that ViewabilityController writes on each change.
 */
package app.vast;

public final class AppForeground {
    public static final ForegroundFlag flag = new ForegroundFlag();

    public static boolean isForeground() {
        return flag.foreground;
    }
}
