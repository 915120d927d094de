package app.vast;

/**
 * Session state text.
 *
 */
public final class SessionStateNames {
    /**
     * Returns the state text.
     *
     * @param state Session state.
     * @return State text.
     */
    public static String stateName(int state) {
        // Codes 1 to 5 map to names; any other value returns the text "null", not a null
        // reference.
        switch (state) {
        case 1:
            return "LOADING";
        case 2:
            return "LOADED";
        case 3:
            return "SHOWING";
        case 4:
            return "STARTED";
        case 5:
            return "STOPPED";
        }
        return "null";
    }
}
