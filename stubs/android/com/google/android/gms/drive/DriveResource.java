/*
 * Stand-in for Google Play services' DriveResource: a stored file's metadata.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveResource {
    private final Metadata metadata;

    DriveResource(String title) {
        metadata = new Metadata(title, new DriveId(title));
    }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        return new PendingResult<>(new MetadataResult(metadata));
    }

    public static class MetadataResult {
        private final Metadata metadata;

        MetadataResult(Metadata metadata) {
            this.metadata = metadata;
        }

        public Status getStatus() {
            // Always success in this stub, whereas Play services can report a failed metadata
            // request.
            return Status.SUCCESS;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }
}
