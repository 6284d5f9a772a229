// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2.exception;

/** A file too big to upload. The stand-in has no size limit and never throws it. */
public class DropboxFileSizeException extends DropboxException {
    private static final long serialVersionUID = 1L;

    public DropboxFileSizeException(String message) {
        super(message);
    }
}
