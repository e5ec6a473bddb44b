package checks;

/** Precondition checks of the Hilt fragment bases. */
public final class StateChecks {
    private StateChecks() {}

    /** Throws IllegalStateException with [message] when [condition] is false. */
    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
