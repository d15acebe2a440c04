/*
 * Stand-in for Google Play services' LocationSettingsResult (declared by the loader, never read).
 */
package com.google.android.gms.location;

public class LocationSettingsResult {
}
