/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served): told how a request ended.
 */
package com.pushwoosh.function;

public interface Callback {
    void process(Result result);
}
