/*
 * Forwards java.util.logging records to the Android log. replaceRootHandler removes every handler
 * on the root logger and installs the one given, so records from any logger that propagates to the
 * root reach it. publish then maps each record's level to an Android priority and writes the
 * message, plus any stack trace, under a shortened tag.
 */
package com.fenroza.app;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class AndroidLogHandler extends Handler {

    public static void replaceRootHandler(Handler handler) {
        Logger rootLogger = LogManager.getLogManager().getLogger("");
        Handler[] handlers = rootLogger.getHandlers();
        for (Handler existing : handlers) {
            rootLogger.removeHandler(existing);
        }
        rootLogger.addHandler(handler);
    }

    @Override
    public void close() {
    }


    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        // Applies this handler's own level and filter, so records below them are dropped before
        // any tag or priority work.
        if (!super.isLoggable(record)) {
            return;
        }
        String name = record.getLoggerName();
        // Keeps the last 30 characters, where the class name sits, e.g. "com.fenroza.app.…Foo" keeps
        // the end.
        if (name.length() > 30) {
            name = name.substring(name.length() - 30);
        }
        try {
            int level = record.getLevel().intValue();
            int priority;
            // Maps the standard levels: SEVERE (1000) to ERROR, WARNING (900) to WARN and INFO
            // (800) to INFO. Anything lower, such as CONFIG (700) or FINE (500), becomes DEBUG.
            priority = level >= 1000 ? Log.ERROR
                    : level >= 900 ? Log.WARN
                    : level >= 800 ? Log.INFO
                    : Log.DEBUG;
            Log.println(priority, name, record.getMessage());
            Throwable t = record.getThrown();
            if (t != null) {
                Log.println(priority, name, Log.getStackTraceString(t));
            }
        } catch (RuntimeException e) {
            Log.e("AndroidLoggingHandler", "Error logging message.", e);
        }
    }
}
