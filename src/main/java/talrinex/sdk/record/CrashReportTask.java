/*
 * Builds one crash report and passes it to CrashHandler.saveCrashLog. The report is the handler's
 * deviceInfo followed by the throwable's stack trace and then by the trace of each cause in its
 * chain. Although the class extends Thread, CrashHandler calls run directly, so it executes on the
 * crashing thread.
 */
package talrinex.sdk.record;

import java.io.PrintWriter;
import java.io.StringWriter;

final class CrashReportTask extends Thread {
    final CrashHandler crashHandler;
    private final Throwable throwable;

    CrashReportTask(CrashHandler crashHandler, Throwable throwable) {
        this.crashHandler = crashHandler;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        // Also prints the trace to standard error before building the report.
        this.throwable.printStackTrace();
        StringBuffer report = new StringBuffer();
        report.append(this.crashHandler.deviceInfo);
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        this.throwable.printStackTrace(printWriter);
        for (Throwable cause = this.throwable.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        report.append(stringWriter.toString());
        this.crashHandler.saveCrashLog(report.toString());
    }
}
