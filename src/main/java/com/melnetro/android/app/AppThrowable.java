/*
 * Wraps a throwable so that message, stack trace, cause and string form all come from the wrapped
 * one. Each method falls back to Throwable's own behavior when the wrapped throwable is null.
 * Printing to a stream or writer first calls appendEnvInfo, an empty hook that subclasses can
 * fill, then prints the wrapped trace.
 */
package com.melnetro.android.app;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 封装原始异常的Throwable，各方法转交给原始异常处理。
 */
public class AppThrowable extends Throwable {

    /**
     * 构造函数。
     *
     * @param cause 原始异常
     */
    public AppThrowable(Throwable cause) {
        mOriginCause = cause;
    }

    @Override
    public String getMessage() {
        return (mOriginCause != null) ? mOriginCause.getMessage() : super.getMessage();
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        return (mOriginCause != null) ? mOriginCause.getStackTrace() : super.getStackTrace();
    }

    @Override
    public Throwable fillInStackTrace() {
        // Throwable's constructor calls this before the field is assigned, so during construction
        // the null branch runs and fills this object's own trace.
        return (mOriginCause != null) ? mOriginCause.fillInStackTrace() : super.fillInStackTrace();
    }

    @Override
    public String getLocalizedMessage() {
        return (mOriginCause != null) ? mOriginCause.getLocalizedMessage()
                : super.getLocalizedMessage();
    }

    @Override
    public void printStackTrace() {
        // Throwable's standard version prints to System.err through printStackTrace(PrintStream),
        // which is overridden below.
        super.printStackTrace();
    }

    @Override
    public void setStackTrace(StackTraceElement[] trace) {
        if (mOriginCause != null) {
            mOriginCause.setStackTrace(trace);
        } else {
            super.setStackTrace(trace);
        }
    }

    @Override
    public String toString() {
        return (mOriginCause != null) ? mOriginCause.toString() : super.toString();
    }

    @Override
    public Throwable initCause(Throwable throwable) {
        // When a wrapped throwable exists, it returns that throwable rather than this wrapper.
        return (mOriginCause != null) ? mOriginCause.initCause(throwable)
                : super.initCause(throwable);
    }

    @Override
    public Throwable getCause() {
        // Returns the wrapped throwable's cause, not the wrapped throwable itself.
        return (mOriginCause != null) ? mOriginCause.getCause() : super.getCause();
    }

    @Override
    public void printStackTrace(PrintStream err) {
        internalPrintStackTrace(err);
    }

    @Override
    public void printStackTrace(PrintWriter err) {
        internalPrintStackTrace(err);
    }

    private void internalPrintStackTrace(Appendable err) {
        try {
            appendEnvInfo(err);
            if (mOriginCause != null) {
                // For an Appendable that is neither a PrintStream nor a PrintWriter, only the
                // environment info is written.
                if (PrintStream.class.isInstance(err)) {
                    mOriginCause.printStackTrace((PrintStream) err);
                } else if (PrintWriter.class.isInstance(err)) {
                    mOriginCause.printStackTrace((PrintWriter) err);
                }
            }
        } catch (Throwable exception) {
            // Only print error
            exception.printStackTrace();
        }
    }

    /**
     * Empty by default; subclasses can write extra lines ahead of the trace, and an IOException
     * here is caught and printed by the caller.
     */
    protected void appendEnvInfo(Appendable err) throws IOException {
    }

    private final Throwable mOriginCause;
}
