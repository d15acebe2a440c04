/*
 * Stand-in for Google Play services' ConnectionResult: there are no Play services on this host.
 */
package com.google.android.gms.common;

/**
 * Carries no error code here, unlike Play services' ConnectionResult, which reports one through
 * getErrorCode().
 */
public class ConnectionResult {
}
