/*
 * Passes an exception and its message unchanged to the reporting library's static logError.
 */
package app.reporting;

/**
 * Hands exceptions on to the error reporter that MusicApplication sets up.
 */
public class ErrorReporter {
    public static void report(Exception e, String message) {
        lib.report.core.ErrorReporter.logError(e, message);
    }
}
