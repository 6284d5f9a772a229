// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2.exception;

/** A download stopped part way, e.g. because the caller closed the output stream (cancel). */
public class DropboxPartialFileException extends DropboxException {
    private static final long serialVersionUID = 1L;

    public DropboxPartialFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
