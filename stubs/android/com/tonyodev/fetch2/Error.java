/*
 * Stand-in for Fetch's Error: why a download failed, with the failure itself.
 */
package com.tonyodev.fetch2;

public class Error {
    private final Throwable throwable;

    public Error(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
