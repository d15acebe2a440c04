/*
 * Stand-in for Google Play services' Scope: an OAuth scope asked for by a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public class Scope {
    /**
     * The uri is dropped, where Play services' Scope keeps it for getScopeUri().
     */
    public Scope(String uri) {
    }
}
