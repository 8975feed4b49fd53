package app.storage;

/**
 * Logging hooks; currently they do nothing.
 */
public class Logger {
    /**
     * Both hooks accept any input and return without side effects.
     */
    public static void logException(Exception ex) {
    }

    public static void log(String what) {
    }
}
