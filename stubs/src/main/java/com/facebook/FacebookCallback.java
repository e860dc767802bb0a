/* Stand-in for the Facebook SDK's FacebookCallback (see LoginManager). */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    /**
     * The real SDK passes a FacebookException here, not just any Exception.
     */
    void onError(Exception error);
}
