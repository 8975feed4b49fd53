// Stand-in for the error reporter's adapter (not served here): writes entries to the Android log.
package lib.report.core;

import android.util.Log;

public class ReportAdapter {

    public void log(String message) {
        Log.i("ErrorReporter", message);
    }

    public void logError(Throwable error, String message) {
        Log.e("ErrorReporter", message, error);
    }
}
