/*
 * Stand-in for Fetch's NetworkType: which networks a request may use.
 */
package com.tonyodev.fetch2;

public enum NetworkType {
    /**
     * Fetch also has GLOBAL_OFF, WIFI_ONLY and UNMETERED.
     */
    ALL
}
