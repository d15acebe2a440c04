/*
 * Stand-in for Google Play services' DriveApi: the root folder of the client's account, and new
 * contents to write a file from.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveApi {

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new File(client.getContext().getFilesDir(), "drive/" + client.getAccountName()));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult());
    }

    public static class DriveContentsResult {
        private final DriveContents contents = new DriveContents();

        public Status getStatus() {
            return Status.SUCCESS;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
