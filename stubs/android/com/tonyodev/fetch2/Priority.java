/*
 * Stand-in for Fetch's Priority of a request.
 */
package com.tonyodev.fetch2;

public enum Priority {
    /**
     * Fetch also has LOW and NORMAL.
     */
    HIGH
}
