/*
 * Stand-in for Google Play services' DriveFolder: creating a file writes its contents to a real file
 * named by its title inside this folder.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFolder {
    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        // A second file with the same title overwrites the first here; Drive keeps both, since
        // titles there need not be unique.
        File file = new File(folder, changeSet.getTitle());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            contents.bytes.writeTo(out);
            return new PendingResult<>(new DriveFileResult(Status.SUCCESS, new DriveFile(changeSet.getTitle())));
        } catch (IOException e) {
            return new PendingResult<>(new DriveFileResult(Status.FAILURE, null));
        }
    }

    public static class DriveFileResult {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }
}
