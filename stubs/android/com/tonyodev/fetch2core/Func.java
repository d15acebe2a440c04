/*
 * Stand-in for Fetch's Func (com.tonyodev.fetch2 is not served): a callback with one value.
 */
package com.tonyodev.fetch2core;

public interface Func<T> {
    void call(T result);
}
