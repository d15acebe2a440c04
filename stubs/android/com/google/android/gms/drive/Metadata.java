/*
 * Stand-in for Google Play services' Metadata of a stored file.
 */
package com.google.android.gms.drive;

public class Metadata {
    private final String title;
    private final DriveId driveId;

    Metadata(String title, DriveId driveId) {
        this.title = title;
        this.driveId = driveId;
    }

    public String getTitle() {
        return title;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
