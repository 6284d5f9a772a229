// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2;

/** Told how many bytes of a transfer are done; DropboxAPI calls it after each chunk. */
public abstract class ProgressListener {
    /** @param bytes bytes done so far; @param total bytes in all */
    public abstract void onProgress(long bytes, long total);
}
