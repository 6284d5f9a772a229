// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2.exception;

/** Reading or writing the local folder (or the caller's input stream) failed. */
public class DropboxIOException extends DropboxException {
    private static final long serialVersionUID = 1L;

    public DropboxIOException(String message) {
        super(message);
    }

    public DropboxIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
