// Stand-in for the error reporter (not served here): hands each entry on to its adapters.
package lib.report.core;

import java.util.ArrayList;
import java.util.List;

public class ErrorReporter {
    public static final List<ReportAdapter> adapters = new ArrayList<>();

    public static void addAdapter(ReportAdapter adapter) {
        adapters.add(adapter);
    }

    public static void log(String message) {
        for (ReportAdapter adapter : adapters) adapter.log(message);
    }

    public static void logJson(String json) {
        log(json);
    }

    public static void logError(Throwable error, String message) {
        for (ReportAdapter adapter : adapters) adapter.logError(error, message);
    }
}
