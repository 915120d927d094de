package app.vast;

public final class ForegroundFlag {
    /**
     * Read through AppForeground.isForeground; the class holds no other state.
     */
    public boolean foreground;//default false
}
