/*
 * Stand-in for Google Play services' DriveFile.
 */
package com.google.android.gms.drive;

public class DriveFile extends DriveResource {
    DriveFile(String title) {
        super(title);
    }
}
