/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served): how a request ended.
 */
package com.pushwoosh.function;

public class Result {
    private final Exception exception;

    public Result(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
