package app.vast;

/**
 * Ad load state text.
 *
 */
public final class AdLoadStateNames {
    /**
     * Returns the state text.
     * 
     * @param loadState Ad load state.
     * @return State text.
     */
    public static String stateName(int loadState) {
        // Codes 1 to 5; any other value returns the text "null". LOADING, LOADED and SHOWING use
        // different codes here than in SessionStateNames.
        switch (loadState) {
            case 1:
                return "NOT_INITIALIZED";
            case 2:
                return "IDLE";
            case 3:
                return "LOADING";
            case 4:
                return "LOADED";
            case 5:
                return "SHOWING";
        }
        return "null";
    }
}
