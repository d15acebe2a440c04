/*
 * Stand-in for Google Play services' DriveId: here the id of a stored file is its title.
 */
package com.google.android.gms.drive;

public class DriveId {
    private final String resourceId;

    DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }
}
