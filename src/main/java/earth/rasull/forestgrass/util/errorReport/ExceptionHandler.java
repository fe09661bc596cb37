package earth.rasull.forestgrass.util.errorReport;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught throwable's stack trace, then passes it to the handler that was default when
 * this was constructed.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private ErrorReporter reporter;

    public ExceptionHandler(ErrorReporter reporter) {
        this.reporter = reporter;
        this.oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    Thread.UncaughtExceptionHandler oldHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);

        // send returns once the request has ended, so the report is out before the previous
        // handler ends the process.
        this.reporter.send(sw.toString());

        // Passing on keeps the platform's usual crash handling.
        if (this.oldHandler != null) {
            this.oldHandler.uncaughtException(thread, throwable);
        }
    }
}
