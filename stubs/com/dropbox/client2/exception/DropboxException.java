// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2.exception;

/** Base of the stand-in's exceptions; always carries a message. */
public class DropboxException extends Exception {
    private static final long serialVersionUID = 1L;

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
