/*
 * Throws IllegalStateException with the given message when the condition is false, and otherwise
 * does nothing.
 */
package app.preconditions;

public class Preconditions {
    public static void checkState(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }

}
