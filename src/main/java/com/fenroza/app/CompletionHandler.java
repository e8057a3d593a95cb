package com.fenroza.app;

/**
 * Receives the answer of one GIF API call: the parsed response, or null and the error.
 */
public interface CompletionHandler {
    void onComplete(Object result, Throwable throwable);
}
